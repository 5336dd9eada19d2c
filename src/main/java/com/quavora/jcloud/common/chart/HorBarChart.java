/*
 * Draws a horizontal bar chart laid out in dp: a 55dp label column, a vertical axis at 58dp, and a
 * 270dp value axis split into five 54dp intervals along the bottom. setData sorts the items and
 * requests layout. onMeasure then fixes the height to rowCount rows of 18dp plus a 2dp top margin
 * and a 16dp bottom margin, or to zero when there are no items. onDraw paints labels, axes, ticks
 * and scale labels before the bars, because drawScaleLabels computes the maxValue that drawBars
 * divides by.
 */
package com.quavora.jcloud.common.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.quavora.jcloud.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HorBarChart extends View {

    /**
     * Display density, which turns every dp constant in the drawing code into pixels.
     */
    private float density;

    /**
     * Number of 18dp row slots the view is measured for; it sets the height and the row ticks, not
     * how many items are drawn.
     */
    private int rowCount = 10;

    private Paint textPaint;
    private Paint dottedPaint;
    private Paint linePaint;
    private Paint barPaint;
    private Paint valuePaint;

    private Rect textBounds = new Rect();
    private RectF barRect = new RectF();
    private int barColor;
    /**
     * Right end of the value scale, recomputed by drawScaleLabels on each draw and read by
     * drawBars.
     */
    private int maxValue;

    private List<BarItem> items = new ArrayList<>();
    /**
     * Ascending by number, so the smallest value lands at index 0, which is drawn in the bottom
     * row, and the largest ends up on top.
     */
    private Comparator<BarItem> comparator = new Comparator<BarItem>() {
        @Override
        public int compare(BarItem a1, BarItem a2) {
            return a1.getNumber() - a2.getNumber();
        }
    };

    public HorBarChart(Context context) {
        this(context, null);
    }

    public HorBarChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorBarChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        final DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        density = dm.density;

        textPaint = new TextPaint();
        textPaint.setColor(getResources().getColor(R.color.monitor_early_warning_chart_color));
        textPaint.setTextSize(9 * density);
        textPaint.setAntiAlias(true);

        linePaint = new Paint();
        linePaint.setColor(getResources().getColor(R.color.monitor_early_warning_chart_color));
        linePaint.setAntiAlias(true);

        dottedPaint = new Paint();
        dottedPaint.setColor(getResources().getColor(R.color.monitor_early_warning_dotted_line_color));
        dottedPaint.setAntiAlias(true);

        barPaint = new Paint();
        barPaint.setAntiAlias(true);

        // Copies textPaint's size and anti-aliasing so bar values match the labels, then draws
        // them white.
        valuePaint = new Paint(textPaint);
        valuePaint.setColor(getResources().getColor(android.R.color.white));

        barColor = getResources().getColor(android.R.color.black);
    }

    private void drawLabels(Canvas canvas) {
        for (int i = 0; i < items.size(); i++) {
            final BarItem item = items.get(i);
            String title = item.getTitle();
            textPaint.getTextBounds(title, 0, title.length(), textBounds);
            int textWidth = textBounds.width();
            // Right-aligns each label so it ends 5dp before the 55dp column edge.
            float x = 55 * density - textWidth - 5 * density;
            int textHeight = textBounds.height();
            // Baseline for row i: above the 16dp bottom margin and the 2dp bar gap, 18dp higher
            // per row, then raised by half the space the text leaves so it sits roughly centred
            // beside its bar.
            float y = getHeight() - 2 * density - 16 * density - (i * 18 * density) - (18 * density - textHeight) / 2;
            canvas.drawText(title, x, y, textPaint);
        }
    }

    private void drawGrid(Canvas canvas) {
        for (int i = 0; i <= rowCount; i++) {
            float x1 = 55 * density;
            float x2 = x1 + 3 * density;
            // Row ticks start 2dp from the top, every 18dp; the last, at (2 + 18 × rowCount)dp,
            // meets the x axis because onMeasure made the height (18 × rowCount + 18)dp.
            float y = (2 + i * 18) * density;
            canvas.drawLine(x1, y, x2, y, linePaint);
        }
    }

    private void drawYAxis(Canvas canvas) {
        float x = 58 * density;
        float y0 = 2 * density;
        float y1 = getHeight() - 16 * density;
        canvas.drawLine(x, y0, x, y1, linePaint);
    }

    private void drawXAxis(Canvas canvas) {
        float x0 = 58 * density;
        float x1 = x0 + 270 * density;
        float y = getHeight() - 16 * density;
        canvas.drawLine(x0, y, x1, y, linePaint);
    }

    private void drawTicks(Canvas canvas) {
        for (int i = 0; i <= 5; i++) {
            // Ticks at 58, 112, 166, 220, 274 and 328dp, so the last one marks the end of the x
            // axis.
            float x = (58 + i * 54) * density;
            float y0 = getHeight() - 16 * density;
            float y1 = y0 + 3 * density;
            canvas.drawLine(x, y0, x, y1, linePaint);
        }
    }

    private void drawScaleLabels(Canvas canvas) {
        float max = 0;
        for (BarItem item : items) {
            max = item.getNumber() > max ? item.getNumber() : max;
        }
        // Adding 10 keeps the scale above the largest value and maxValue at least 50, never zero.
        // Example: a maximum of 37 gives step (int) 17.4 = 17 and maxValue 85, labelled 0, 17, 34,
        // 51, 68, 85.
        int step = (int) (max / 5 + 10);
        maxValue = step * 5;
        for (int i = 0; i <= 5; i++) {
            String text = String.valueOf(i * step);
            textPaint.getTextBounds(text, 0, text.length(), textBounds);
            int width = textBounds.width();
            float x = (58 + i * 54) * density - width / 2.0F;
            float y = getHeight() - 16 * density + 3 * density + textBounds.height();
            canvas.drawText(text, x, y, textPaint);
        }
    }

    private void drawDottedGrid(Canvas canvas) {
        // Starts at 1 because the line at 0 would coincide with the y axis.
        for (int i = 1; i <= 5; i++) {
            float x = (58 + i * 54) * density;
            float y0 = 2 * density;
            float y1 = getHeight() - 16 * density;
            canvas.drawLine(x, y0, x, y1, dottedPaint);
        }
    }

    private void drawBars(Canvas canvas) {
        barPaint.setColor(barColor);
        for (int i = 0; i < items.size(); i++) {
            final BarItem item = items.get(i);
            barRect.left = 58 * density;
            // Example: with maxValue 85, a value of 37 spans 270 × 37 / 85 ≈ 117.5dp.
            barRect.right = barRect.left + (270 * density) * item.getNumber() / maxValue;
            // Each 18dp row holds a 14dp bar with a 2dp gap beneath it, and row 0 rests on the x
            // axis.
            barRect.bottom = getHeight() - 16 * density - (4 * density) / 2 - (i * 18 * density);
            barRect.top = barRect.bottom - 14 * density;
            canvas.drawRect(barRect, barPaint);

            String value = String.valueOf(item.getNumber());
            valuePaint.getTextBounds(value, 0, value.length(), textBounds);
            int textWidth = textBounds.width();
            int textHeight = textBounds.height();
            // Value is right-aligned 3dp inside the bar end, with its baseline chosen to centre
            // the text vertically in the bar.
            float x = barRect.right - textWidth - 3 * density;
            float y = barRect.bottom - (barRect.height() - textHeight) / 2;
            canvas.drawText(value, x, y, valuePaint);
        }
    }

    /**
     * Does not request layout itself, so the new height applies at the next measure.
     */
    public HorBarChart setRowCount(int rowCount) {
        this.rowCount = rowCount;
        return this;
    }

    public HorBarChart setBarColor(int barColor) {
        this.barColor = barColor;
        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no items nothing is drawn, which matches the zero height from onMeasure.
        if (!items.isEmpty()) {
            drawLabels(canvas);
            drawGrid(canvas);
            drawXAxis(canvas);
            drawTicks(canvas);
            drawScaleLabels(canvas);
            drawDottedGrid(canvas);
            drawBars(canvas);
            // Drawn last so the axis line covers the left ends of the bars.
            drawYAxis(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: density 2 and rowCount 10 give 360 + 32 + 4 = 396px.
        int height = Math.round(18 * density * rowCount + 16 * density + 2 * density);

        // The height is forced exactly, whatever the parent asks for; the width spec passes
        // through unchanged.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(items.isEmpty() ? 0 : height, MeasureSpec.EXACTLY));
    }

    /**
     * Sorts the caller's list in place before copying it, so the passed list is reordered too;
     * null is ignored.
     */
    public void setData(List<? extends BarItem> data) {
        if (data != null) {
            Collections.sort(data, comparator);
            items.clear();
            items.addAll(data);
            requestLayout();
        }
    }
}
