/*
 * Draws two text labels at caller-given x offsets, centred vertically, with a 14dp anti-aliased
 * paint in a resource color. setLabels stores the strings and positions and schedules a redraw
 * with postInvalidate, which may be called from any thread.
 */
package com.alsania.packagetype.tutu.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.alsania.utils.DensityUtils;
import com.tutu.ui.R;

public class RankingListCategoryTabIndicator extends View {
    private String leftText = "";
    private String rightText = "";
    private Paint textPaint;
    private int leftX;
    private int rightX;

    public RankingListCategoryTabIndicator(Context context) {
        this(context, null);
    }

    public RankingListCategoryTabIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RankingListCategoryTabIndicator(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(getResources().getColor(R.color.tutu_rank_sub_tab_text_color));
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(DensityUtils.dp2px(14f));
    }

    public void setLabels(String left, String right, int lx, int rx) {
        this.leftText = left;
        this.rightText = right;
        this.leftX = lx;
        this.rightX = rx;
        this.postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int h = getHeight();
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // Places the centre of the font box at mid-height: h/2 + (bottom - top)/2 - bottom. For
        // example, h 40, top -15 and bottom 4 give 20 + 9.5 - 4 = 25.5, truncated to 25.
        int baseline = (int) (h / 2 + (fontMetrics.bottom - fontMetrics.top) / 2.0F - fontMetrics.bottom);
        canvas.drawText(leftText, leftX, baseline, textPaint);
        canvas.drawText(rightText, rightX, baseline, textPaint);
    }
}
