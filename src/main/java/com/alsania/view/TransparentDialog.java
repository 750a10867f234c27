/*
 * A DialogHelper variant whose dialogs use the transparent style and whose show call swallows any
 * exception from Dialog.show. It declares its own private copies of the parent's fields and
 * overrides every method except showDialogWithTheme. All state touched through those overrides
 * therefore lives here, and the parent's copies are read only by showDialogWithTheme. As in the
 * parent, the flag setters take effect on the next show.
 */
package com.alsania.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.tutu.ui.R;

public class TransparentDialog extends DialogHelper {
    private Dialog dialog;
    private boolean canceledOnTouchOutside = true;
    private boolean cancelable = false;
    private DialogInterface.OnCancelListener cancelListener;
	private View contentView;
	@Override
	public Dialog showDialog(Context context, View contentView, float width,
			int gravity) {
		return showDialogWithSize(context, contentView, width, gravity, -100, -100, 0);
	}

	@Override
	public Dialog showDialogWithAnimation(Context context, View contentView,
			float width, int gravity, int animStyle) {
		return showDialogWithSize(context, contentView, width, gravity, -100, -100, animStyle);
	}

	@Override
	public Dialog showDialogWithSize(Context context, View contentView,
			float width, int gravity, int layoutWidth, int layoutHeight, int animStyle) {
		this.contentView = contentView;
		dialog = new Dialog(context, R.style.dialog_transparent);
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
		// A failing show is ignored and the dialog is still returned, so the caller may get a
		// Dialog that is not on screen; isShowing reports the real state.
		try{
			dialog.show();
		}catch(Exception e){}
		return dialog;
	}

	@Override
	public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
		// Needs a prior show call, since the dialog is read directly here.
		dialog.setOnDismissListener(listener);
	}

	@Override
	public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
    }

	@Override
	public boolean isShowing() {
		return (dialog != null && dialog.isShowing());
	}

	@Override
	public void dismiss() {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	@Override
	public void setCancelable(boolean cancelable) {
		this.cancelable = cancelable;		
	}

	@Override
	public void cancel() {
		if (dialog.isShowing()) {
			dialog.cancel();
		}
	}

	@Override
	public View getContentView() {
		return contentView;
	}
}
