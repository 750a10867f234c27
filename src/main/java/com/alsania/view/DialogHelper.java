/*
 * Builds and shows a Dialog around a caller's view, and keeps it so later calls can query, dismiss
 * or cancel it. Each show method creates a new Dialog that replaces the stored one. The cancelable
 * and outside-touch flags are applied as they stand at that moment, so their setters must be
 * called before showing. setOnDismissListener, by contrast, only reaches a dialog that already
 * exists.
 */
package com.alsania.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.tutu.ui.R;

public class DialogHelper  {
    private Dialog dialog;
    private boolean canceledOnTouchOutside = true;
    private boolean cancelable = false;
    private DialogInterface.OnCancelListener cancelListener;
	private View contentView;
    public  Dialog showDialog(Context context, View contentView,
			float width,int gravity){
		// -100 is the sentinel that leaves the window's layout size untouched.
		return showDialogWithSize(context,contentView,width, gravity,
				-100, -100, 0);
	}
    public  Dialog showDialogWithAnimation(Context context, View contentView,
			float width,int gravity, int animStyle){
		return showDialogWithSize(context, contentView, width, gravity,
				-100, -100, animStyle);
	}
	public Dialog showDialogWithSize(Context context, View contentView,
			float width,int gravity, int layoutWidth, int layoutHeight, int animStyle) {
		this.contentView = contentView;
		dialog = new Dialog(context, R.style.dialog);
		dialog.setCancelable(cancelable);
		if (cancelListener != null) {
			dialog.setOnCancelListener(cancelListener);
		}
		// width is a fraction of the display width, used as a minimum width for the view; for
		// example, 0.8 on a 1080-pixel-wide display gives 864 pixels.
		contentView
				.setMinimumWidth((int) (dialog
                        .getWindow().getWindowManager().getDefaultDisplay()
						.getWidth() * width));
		dialog.setContentView(contentView);
		dialog.getWindow().setGravity(gravity);
		// An animStyle of 0 leaves the window animation as the dialog style sets it.
		if(animStyle != 0)
		dialog.getWindow().setWindowAnimations(animStyle);
		// The window size is set only when neither is the -100 sentinel.
		if (layoutWidth != -100 && layoutHeight != -100) {
			dialog.getWindow().setLayout(layoutWidth, layoutHeight);
		}
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.show();
		return dialog;
	}
	/**
	 * 自定义主题
     */
	public Dialog showDialogWithTheme(Context context, View contentView,
			float width,int gravity, int layoutWidth, int layoutHeight, int animStyle, int theme) {
		// Follows the same steps as showDialogWithSize, but the Dialog uses the given theme
		// instead of R.style.dialog.
		this.contentView = contentView;
		dialog = new Dialog(context, theme);
		dialog.setCancelable(cancelable);
		if (cancelListener != null) {
			dialog.setOnCancelListener(cancelListener);
		}
		contentView
				.setMinimumWidth((int) (dialog
                        .getWindow().getWindowManager().getDefaultDisplay()
						.getWidth() * width));
		dialog.setContentView(contentView);
		dialog.getWindow().setGravity(gravity);
		if(animStyle != 0)
		dialog.getWindow().setWindowAnimations(animStyle);
		if (layoutWidth != -100 && layoutHeight != -100) {
			dialog.getWindow().setLayout(layoutWidth, layoutHeight);
		}
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.show();
		return dialog;
	}

	public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
		// Before any show call there is no dialog, so the listener is dropped; it is not applied
		// to dialogs created later.
		if (dialog != null) {
			dialog.setOnDismissListener(listener);
		}
	}

	/**
	 * set outsideCancelable
	 */
	public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
    }

	public boolean isShowing() {
		return (dialog != null && dialog.isShowing());
	}

	public void dismiss() {
		// dismiss and cancel need a show call first, since they read the stored dialog without a
		// null check.
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	public void setCancelable(boolean cancelable) {
		this.cancelable = cancelable;		
	}

	/**
	 * Unlike dismiss, cancel also runs the OnCancelListener when one is set on the dialog.
	 */
	public void cancel() {
		if (dialog.isShowing()) {
			dialog.cancel();
		}
	}

	public View getContentView() {
		return contentView;
	}
}
