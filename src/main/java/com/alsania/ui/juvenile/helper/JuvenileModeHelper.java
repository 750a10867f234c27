/*
 * Checks one stored flag and, when it is on, shows at most one tip dialog at a time per activity
 * window.
 */
package com.alsania.ui.juvenile.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;

import com.alsania.utils.AccountUtils;
import com.tutu.ui.R;

/**
 * Reminds the user that juvenile (restricted) mode is on for the signed-in account.
 */
public class JuvenileModeHelper {

    /** Shows the juvenile-mode tip over activity when the stored restricted-mode flag is on. */
    public static void check(Activity activity) {
        // A finishing activity is skipped because its window is going away.
        if (activity == null || activity.isFinishing() || !AccountUtils.isRestrictedMode()) {
            return;
        }
        // The activity's window keeps its last tip, so repeated checks do not stack tips.
        View decorView = activity.getWindow().getDecorView();
        // A tip that was dismissed no longer counts as showing, so the next check shows a fresh
        // one.
        Dialog last = (Dialog) decorView.getTag(R.id.juvenile_tip);
        if (last != null && last.isShowing()) {
            return;
        }
        // The button's null listener just dismisses the dialog.
        Dialog tip = new AlertDialog.Builder(activity).setTitle("青少年模式")
                .setMessage("青少年模式已开启，充值和个人中心暂不可用。")
                .setPositiveButton("我知道了", null).create();
        tip.show();
        decorView.setTag(R.id.juvenile_tip, tip);
    }
}
