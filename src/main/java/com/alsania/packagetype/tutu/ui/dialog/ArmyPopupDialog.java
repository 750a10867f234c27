/*
 * Shows a full-width window just below the army screen's title bar. It holds a white panel with up
 * to three rows of choices (area, rank, time) and a translucent shade under the panel. The dialog
 * keeps its own copy of the three selected indexes. A pick changes one of them, hands all three to
 * the page whose board type matches armyType, and closes the dialog. Every way of closing goes
 * through one dismiss listener, which tells the owning fragment to drop its dialog and reset its
 * title image.
 */
package com.alsania.packagetype.tutu.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alsania.packagetype.tutu.ui.fragment.ArmySubTuTuFragment;
import com.alsania.packagetype.tutu.ui.fragment.ArmyTuTuFragment;
import com.alsania.utils.DensityUtils;

import java.util.ArrayList;

/**
 * Drop-down under the army screen's title bar with the area, rank and time choices of the current
 * board. Picking a choice reloads that board with it; the dialog closes on a pick or a tap outside
 * its panel, and then restores the title bar.
 */
public class ArmyPopupDialog extends Dialog {

    /**
     * Text colour of options that are not selected; SELECTED_COLOR marks the current pick in each
     * row.
     */
    private static final int NORMAL_COLOR = 0xff666666;
    private static final int SELECTED_COLOR = 0xffe0533d;

    private final ArmyTuTuFragment fragment;
    private final int armyType;
    /**
     * The current picks, seeded from the caller. choose() changes one of them and always sends all
     * three, so the other two rows keep their values.
     */
    private int areaIndex;
    private int rankIndex;
    private int timeIndex;

    /**
     * topOffset is the pixel distance from the top of the screen to the window. A null or empty
     * choice list drops its row. An index that is outside its list leaves that row with nothing
     * highlighted.
     */
    public ArmyPopupDialog(ArmyTuTuFragment fragment, int armyType, ArrayList<String> areaList, int areaIndex,
                           ArrayList<String> rankList, int rankIndex, ArrayList<String> timeList, int timeIndex,
                           int topOffset) {
        super(fragment.getActivity());
        this.fragment = fragment;
        this.armyType = armyType;
        this.areaIndex = areaIndex;
        this.rankIndex = rankIndex;
        this.timeIndex = timeIndex;
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Context context = getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(0xffffffff);
        int panelPad = DensityUtils.dp2px(context, 6);
        panel.setPadding(0, panelPad, 0, panelPad);
        // The row numbers 0, 1 and 2 must match the mapping used in addRow's selected lookup and
        // in choose().
        addRow(panel, "地区", areaList, 0);
        addRow(panel, "等级", rankList, 1);
        addRow(panel, "时间", timeList, 2);
        root.addView(panel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // The shade below the panel closes the dialog.
        View shade = new View(context);
        shade.setBackgroundColor(0x80000000);
        shade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Height 0 with weight 1 makes the shade fill all the height the panel leaves free.
        root.addView(shade, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        Window window = getWindow();
        // The window is transparent and has no dim of its own, so the only darkening is the shade
        // under the panel.
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setGravity(Gravity.TOP);
        WindowManager.LayoutParams params = window.getAttributes();
        // With TOP gravity, y moves the window down by topOffset pixels, so the title bar above it
        // stays visible and can be touched.
        params.y = topOffset;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        // Touches outside the window, such as on the title bar above it, also close the dialog.
        setCanceledOnTouchOutside(true);

        // Runs on every close: a pick, a tap on the shade, a touch outside or Back. This keeps the
        // title bar restored in each case.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ArmyPopupDialog.this.fragment.dismissTitleDialog();
                ArmyPopupDialog.this.fragment.resetTitleImage();
            }
        });
    }

    /** row: 0 area, 1 rank, 2 time. A row without choices is left out. */
    private void addRow(LinearLayout panel, String label, ArrayList<String> choices, final int row) {
        if (choices == null || choices.isEmpty()) {
            return;
        }
        Context context = getContext();
        LinearLayout line = new LinearLayout(context);
        line.setOrientation(LinearLayout.HORIZONTAL);
        line.setGravity(Gravity.CENTER_VERTICAL);
        int padX = DensityUtils.dp2px(context, 12);
        int padY = DensityUtils.dp2px(context, 6);
        line.setPadding(padX, padY, padX, padY);
        TextView labelView = new TextView(context);
        labelView.setText(label);
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        labelView.setTextColor(0xff333333);
        line.addView(labelView, new LinearLayout.LayoutParams(DensityUtils.dp2px(context, 48), ViewGroup.LayoutParams.WRAP_CONTENT));

        HorizontalScrollView scroll = new HorizontalScrollView(context);
        scroll.setHorizontalScrollBarEnabled(false);
        LinearLayout options = new LinearLayout(context);
        options.setOrientation(LinearLayout.HORIZONTAL);
        int optionPadX = DensityUtils.dp2px(context, 10);
        int optionPadY = DensityUtils.dp2px(context, 4);
        // For example, row 1 with rankIndex 2 colours the third rank option with SELECTED_COLOR.
        int selected = row == 0 ? areaIndex : row == 1 ? rankIndex : timeIndex;
        for (int i = 0; i < choices.size(); i++) {
            TextView option = new TextView(context);
            option.setText(choices.get(i));
            option.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            option.setTextColor(i == selected ? SELECTED_COLOR : NORMAL_COLOR);
            option.setPadding(optionPadX, optionPadY, optionPadX, optionPadY);
            // Each listener captures its own copy of the loop index, so a tap reports the option's
            // own position.
            final int index = i;
            option.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    choose(row, index);
                }
            });
            options.addView(option);
        }
        scroll.addView(options);
        // Width 0 with weight 1 gives the scroller whatever width is left after the 48dp label.
        // Options that do not fit then scroll sideways.
        line.addView(scroll, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        panel.addView(line);
    }

    /**
     * For example, with area 2 and rank 0, picking time option 1 sends (2, 0, 1). If no matching
     * page is found, nothing reloads, but the dialog still closes.
     */
    private void choose(int row, int index) {
        if (row == 0) {
            areaIndex = index;
        } else if (row == 1) {
            rankIndex = index;
        } else {
            timeIndex = index;
        }
        ArmySubTuTuFragment page = findPage();
        if (page != null) {
            page.selectChoices(areaIndex, rankIndex, timeIndex);
        }
        dismiss();
    }

    /** The army screen's page for this dialog's board. */
    private ArmySubTuTuFragment findPage() {
        // The first child page whose board type equals armyType is returned, or null if there is
        // none.
        for (Fragment child : fragment.getChildFragmentManager().getFragments()) {
            if (child instanceof ArmySubTuTuFragment && ((ArmySubTuTuFragment) child).getArmyType() == armyType) {
                return (ArmySubTuTuFragment) child;
            }
        }
        return null;
    }
}
