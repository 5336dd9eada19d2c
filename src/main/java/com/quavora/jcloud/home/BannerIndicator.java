/*
 * Draws the banner's page indicator, one mark per real banner item laid out left to right: a
 * stroked circle for the current page and a small filled bar for each other page. It reads the
 * item count from Banner's adapter and the current page from the pager, so setViewPager must be
 * called before it is measured or drawn. It redraws whenever the pager's scroll state changes.
 */
package com.quavora.jcloud.home;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class BannerIndicator extends View implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    private Banner.BannerAdapter adapter;

    /**
     * Slot width per mark in pixels (8dp); marks are separated by itemSpacing (5dp).
     */
    private float itemWidth;
    private float itemHeight;
    private float itemSpacing;
    private float strokeWidth;
    private float dotRadius;

    private Paint fillPaint;
    private Paint strokePaint;

    public BannerIndicator(Context context) {
        this(context, null);
    }

    public BannerIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        itemWidth = 8 * density;
        itemHeight = 3 * density;
        itemSpacing = 5 * density;
        strokeWidth = 2 * density;
        // Keeps the stroked circle inside its slot: at density 2, a width of 16 and a stroke of 4
        // give radius 8 - 2 = 6, and the stroke's outer edge then lies at 6 + 2 = 8, half the
        // width.
        dotRadius = itemWidth / 2 - strokeWidth / 2;

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(getResources().getColor(android.R.color.white));

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(getResources().getColor(android.R.color.white));
        strokePaint.setStrokeWidth(strokeWidth);
    }

    private void drawRectIndicator(Canvas canvas, int index) {
        // Despite its name, cx here is the left edge of slot index, since each slot takes one
        // width plus one gap. The bar is itemHeight tall and vertically centred.
        float cx = index * itemWidth + index * itemSpacing;
        float cy = (getHeight() - itemHeight) / 2;
        canvas.drawRect(cx, cy, cx + itemWidth, cy + itemHeight, fillPaint);
    }

    private void drawCircleIndicator(Canvas canvas, int index) {
        // Same slot as the bar, shifted by half a width to give the circle's centre.
        float cx = index * itemWidth + index * itemSpacing + itemWidth / 2;
        float cy = getHeight() / 2.0F;
        canvas.drawCircle(cx, cy, dotRadius, strokePaint);
    }

    /**
     * Called by the adapter after new items arrive: layout recomputes the width, and invalidate
     * redraws the marks.
     */
    public void refresh(){
        requestLayout();
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Redrawing on each scroll state change is what moves the highlight to a page once it
        // settles.
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = adapter.getRealCount();
        // Folds the pager's virtual position onto the real items. With 0 items the loop draws
        // nothing and the modulo is skipped.
        int itemIndex = count == 0 ? 0: viewPager.getCurrentItem() % count;
        for (int i = 0; i < count; i++) {
            if (i == itemIndex) {
                drawCircleIndicator(canvas, i);
            } else {
                drawRectIndicator(canvas, i);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = adapter.getRealCount();
        // Width for n marks is n widths plus n - 1 gaps, e.g. 3 marks at density 2 give 3 * 16 + 2
        // * 10 = 68px.
        float spacing = count == 0 ? 0 : (count - 1) * itemSpacing;
        int w = Math.round(count * itemWidth + spacing);

        widthMeasureSpec = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        // setOnPageChangeListener replaces any listener already set on the pager.
        this.viewPager.setOnPageChangeListener(this);
        // The pager must already hold a Banner.BannerAdapter; any other adapter makes this cast
        // throw.
        adapter = (Banner.BannerAdapter)viewPager.getAdapter();
    }
}
