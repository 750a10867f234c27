/*
 * Wraps a confirm-style alert. The constructor inflates the layout, fills in the title and
 * content, and wires both buttons. createDialog later shows that same view through a DialogHelper
 * created here. Each button click first dismisses the dialog and then calls its listener if one is
 * set, so a listener always runs with the dialog already closed.
 */
package com.alsania.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alsania.utils.DensityUtils;
import com.tutu.ui.R;

/**
 * Function: 警告提醒对话框封装
 *
 */
public class AlertDialog2 {

    /**
     * Holds the shown Dialog, and dismissDialog goes through it, so a dismiss only has an effect
     * after createDialog has run.
     */
    private DialogHelper dialogHelper;
    private View contentView;
    private TextView titleText;
    private TextView contentText;
    private TextView negativeButton;
    private TextView positiveButton;
    private TextView durationText;
    private DialogAction positiveListener;
    private DialogAction negativeListener;
    public AlertDialog2(Context context, String title, String content) {
    	initView(context, title, content);
    }

    private void initView(Context context, String title, String content) {
     	dialogHelper = new DialogHelper();
        // Inflated with no parent view; the window size is fixed later in createDialog instead.
        contentView = LayoutInflater.from(context).inflate(R.layout.my_alter_dialog_layout, null);
        titleText = (TextView) contentView.findViewById(R.id.tv_artel_title);
        contentText = (TextView) contentView.findViewById(R.id.tv_artel_content);
        negativeButton = (TextView) contentView.findViewById(R.id.tv_artel_negative);
        positiveButton = (TextView) contentView.findViewById(R.id.tv_artel_positive);
        durationText = (TextView) contentView.findViewById(R.id.tv_alter_pretty_duration);
        titleText.setText(title);
        contentText.setText(content);
        negativeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dismiss comes before the listener, so the dialog closes even when no
				// listener is set.
				dismissDialog();
	                if (negativeListener != null) {
	                	negativeListener.onConfirm();
	                }
			}
		});
        positiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 dismissDialog();
	                if (positiveListener != null) {
	                	positiveListener.onConfirm();
	                }
			}
		});
    }

    public Dialog createDialog(Context context) {
    	// Shows the view centred, at least 0.8 of the screen width, in a window fixed at 270 by
    	// 180 dp converted to pixels; the final 0 means no window animation. Each call builds a
    	// new Dialog inside the same helper.
    	return dialogHelper.showDialogWithSize(context, contentView, 0.8f,
                Gravity.CENTER, DensityUtils.dip2px(context, 270),DensityUtils.dip2px(context, 180), 0);
    }

    public void dismissDialog() {
        if (dialogHelper.isShowing()) {
            dialogHelper.dismiss();
        }
    }

    public void setPositiveListener(DialogAction positiveListener) {
        this.positiveListener = positiveListener;
    }

    public void setPositiveText(String positiveText) {
        if (positiveButton != null)
            positiveButton.setText(positiveText);
    }
    public interface DialogAction {
    	void onConfirm();
    }
}
