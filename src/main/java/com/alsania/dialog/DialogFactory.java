package com.alsania.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.alsania.packagetype.tutu.ui.dialog.ArmyPopupDialog;
import com.alsania.packagetype.tutu.ui.fragment.ArmyTuTuFragment;

import java.util.ArrayList;

/**
 * Builds and shows the app's small dialogs.
 */
public class DialogFactory {

    /**
     * Shades the army screen's title bar and opens the choices of the current board below it.
     */
    public static ArmyPopupDialog showArmyDialog(ArmyTuTuFragment fragment, int armyType, ArrayList<String> areaList,
                                                 int areaIndex, ArrayList<String> rankList, int rankIndex,
                                                 ArrayList<String> timeList, int timeIndex) {
        fragment.showTitleDialog();
        View title = fragment.findView(com.tutu.ui.R.id.layout_army_title);
        int titleHeight = title != null ? title.getMeasuredHeight() : 0;
        ArmyPopupDialog dialog = new ArmyPopupDialog(fragment, armyType, areaList, areaIndex, rankList, rankIndex,
                timeList, timeIndex, titleHeight);
        dialog.show();
        return dialog;
    }

    /**
     * A shade of the given height over the top of the screen (the title bar), without dimming the
     * rest; a tap on it closes it.
     */
    public static Dialog showTitleDialog(Context context, int height) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View shade = new View(context);
        shade.setBackgroundColor(0x80000000);
        dialog.setContentView(shade);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setGravity(Gravity.TOP);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, height);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        return dialog;
    }
}
