/*
 * Each draw lays out the timeline in dp scaled by the screen density. It then turns each
 * StateBean's start and end seconds into a bar across that width and records the bar's rectangle
 * as a HitArea. drawBackground must run before drawStateBars because it computes the extent
 * (barLeft, barRight, barTop, barBottom) that the bars are scaled into. A touch looks up the
 * HitArea under the finger and slides the parent's second child, the info view, to that x. The
 * next draw reads that translation back to keep the same segment selected.
 */
package com.quavora.jcloud.monitor.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavora.jcloud.R;
import com.quavora.jcloud.common.bean.StateBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a 24-hour state timeline (60 background cells, a scale every two hours and
 * coloured state bars) and shows the selected segment in the sibling info view.
 */
public class StateView extends View implements View.OnTouchListener {

    private TextPaint textPaint;
    private Paint fillPaint;
    private float density;
    private Rect textBounds = new Rect();
    public List<StateBean> stateList = new ArrayList<>();

    private float barLeft;
    private float barTop;
    private float barRight;
    private float barBottom;

    /**
     * Left edge of the timeline in dp, not pixels; recomputed in every onDraw and multiplied by
     * density wherever it is drawn.
     */
    private float leftMargin;

    /**
     * Pairs a bean with the pixel rectangle its bar was drawn in; the list is rebuilt on every
     * draw, so onTouch tests the layout of the last draw.
     */
    private class HitArea {
        StateBean bean;
        RectF area;

        public HitArea(StateBean bean, RectF area) {
            this.bean = bean;
            this.area = area;
        }
    }

    private List<HitArea> hitAreas = new ArrayList<>();
    /**
     * Set by the first touch that lands on a bar and never cleared; after that, each draw tries to
     * keep the selection under the info view's x.
     */
    private boolean touchActive;

    private View infoView;
    private TextView stateInfoText;
    private TextView timeInfoText;

    private int colorForState(String state) {
        // Unknown states keep 0, a fully transparent colour, so their bars do not show; a null
        // state throws, as switching on a null String does.
        int color = 0;
        switch (state) {
            case "free":
                color = getResources().getColor(R.color.group_real_time_free_color);
                break;
            case "fault":
                color = getResources().getColor(R.color.group_real_time_alarm_color);
                break;
            case "run":
                color = getResources().getColor(R.color.group_real_time_run_color);
                break;
            case "off":
                color = getResources().getColor(R.color.group_real_time_off_color);
                break;
        }
        return color;
    }

    private String formatHour(int hour) {
        // Index i is the i-th two-hour mark, e.g. 6 gives "12:00" and 12 gives "24:00".
        return hour * 2 + ":00";
    }

    public StateView(Context context) {
        this(context, null);
    }

    public StateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        density = getResources().getDisplayMetrics().density;
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.parseColor("#000000"));
        textPaint.setTextSize(8 * density);
        setOnTouchListener(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // centre the 299dp wide timeline horizontally
        leftMargin = (getWidth() - 299 * density) / density / 2;
        drawBackground(canvas);
        drawTimeScale(canvas);
        drawStateBars(canvas);
    }

    private void drawBackground(Canvas canvas) {
        fillPaint.setColor(Color.parseColor("#DDDDDD"));
        // Sixty cells 4dp wide on a 5dp pitch span 60 × 5 − 1 = 299dp, the width centred in
        // onDraw. Each column draws two cells, one from 7 to 14dp and one from 15 to 22dp.
        for (int i = 0; i < 60; i++) {
            float left = leftMargin + i * 5;
            float right = left + 4;
            canvas.drawRect(left * density, 7 * density, right * density, (7 + 7) * density, fillPaint);
            // The first cell starts the extent afresh on every draw. The minimum and maximum then
            // cover the cells of this draw only.
            barLeft = 0 == i ? left * density : Math.min(barLeft, left * density);
            barRight = 0 == i ? right * density : Math.max(barRight, right * density);

            // barTop and barBottom take the top of the upper row and the bottom of the lower row,
            // so state bars cover both rows, from 7dp to 22dp.
            barTop = 7 * density;

            float top = (7 + 8);
            float bottom = top + 7;
            canvas.drawRect(left * density, top * density, right * density, bottom * density, fillPaint);
            barBottom = bottom * density;
        }
    }

    private void drawTimeScale(Canvas canvas) {
        fillPaint.setColor(Color.parseColor("#515151"));
        for (int i = 0; i <= 12; i++) {
            float segment = 4;
            float jump = 1;
            // Simplifies to leftMargin + 25i − 1. With i = 0 a 1dp tick sits just left of the
            // first cell, and with i = 12 one sits just right of the last, at leftMargin + 299,
            // giving 12 two-hour steps of 25dp.
            float x = leftMargin + i * 5 * segment + (i * 5 - jump) * jump;
            float linePadding = 3;
            float lineYOffset = 22;
            canvas.drawRect(x * density, lineYOffset * density, (x + jump) * density, (lineYOffset + linePadding) * density, fillPaint);
            String text = formatHour(i);
            textPaint.getTextBounds(text, 0, text.length(), textBounds);
            float textBottom = lineYOffset + linePadding + 3;
            // Centres the label on the tick and places its baseline one text height below 28dp,
            // which is 3dp under the tick's end.
            canvas.drawText(text, x * density - textBounds.width() / 2f, textBottom * density + textBounds.height(), textPaint);
        }
    }

    private void drawStateBars(Canvas canvas) {
        hitAreas.clear();
        ensureViews();
        // With the bounds from drawBackground this equals 299dp in pixels, and the 1440 minutes of
        // a day map onto it linearly.
        float barWidth = barRight - barLeft;
        float minutes = 24 * 60;
        HitArea touchedArea = null;
        float touchX = 0;
        HitArea lastHitArea = null;
        for (StateBean bean : stateList) {
            // Seconds are cut to whole minutes first. Example at density 3: barWidth is 897px and
            // a start of 21600s is 360 minutes, so left = 360 × 897 / 1440 = 224.25px before the
            // margin is added.
            float left = toMinutes(bean.startTime) * barWidth / minutes;
            float right = toMinutes(bean.endTime) * barWidth / minutes;
            float leftBound = left + leftMargin * density;
            float rightBound = right + leftMargin * density;
            float barTop = this.barTop;
            float barBottom = this.barBottom;
            fillPaint.setColor(colorForState(bean.state));
            canvas.drawRect(leftBound, barTop, rightBound, barBottom, fillPaint);
            HitArea hitArea = new HitArea(bean, new RectF(leftBound, barTop, rightBound, barBottom));
            // The loop does not stop on a match, so where bars overlap the info view's x, the last
            // one in the list is selected.
            if (touchActive) {
                float xPos = infoView.getTranslationX();
                if (xPos >= leftBound && xPos <= rightBound) {
                    touchedArea = hitArea;
                    touchX = xPos;
                }
            }
            hitAreas.add(hitArea);
            lastHitArea = hitArea;
        }
        // Without a touched bar, the selection falls back to the last bean, anchored at its right
        // edge; an empty list hides the info view.
        if (null != touchedArea) {
            infoView.setVisibility(View.VISIBLE);
            showSelection(touchedArea, touchX);
        } else if (null != lastHitArea) {
            infoView.setVisibility(View.VISIBLE);
            showSelection(lastHitArea, lastHitArea.area.right);
        } else {
            infoView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        HitArea area = null;
        float x = event.getX();
        float y = event.getY();
        // Takes the first bar containing the point, testing both x and y, so touches above or
        // below the bar band change nothing. Returns true for every event, so the view consumes
        // all touches.
        for (HitArea hitArea : hitAreas) {
            if (hitArea.area.contains(x, y)) {
                area = hitArea;
                break;
            }
        }
        if (null != area) {
            touchActive = true;
            showSelection(area, x);
        }
        return true;
    }

    /**
     * Requires the parent to be a ViewGroup whose child at index 1 holds TextViews with ids
     * time_info and state_info. The lookups run again only while one of the three is still null.
     */
    private void ensureViews() {
        if (null == this.infoView || null == this.stateInfoText || null == this.timeInfoText) {
            ViewGroup parent = (ViewGroup) getParent();
            this.infoView = parent.getChildAt(1);
            this.timeInfoText = (TextView) infoView.findViewById(R.id.time_info);
            this.stateInfoText = (TextView) infoView.findViewById(R.id.state_info);
        }
    }

    private int toHours(int seconds) {
        return seconds / 3600;
    }

    private int toMinutes(int seconds) {
        return seconds / 60;
    }

    private void showSelection(HitArea hitArea, float xPos) {
        ensureViews();
        // Hours and minutes are zero-padded to two digits: 3725 seconds gives 01:02. A null
        // hitArea shows the fixed placeholder text on both lines instead.
        int startHoursInt = toHours(hitArea == null ? 0 : hitArea.bean.startTime);
        String startHours = startHoursInt < 10 ? "0" + startHoursInt : String.valueOf(startHoursInt);
        int startMinutesInt = toMinutes(hitArea == null ? 0 : hitArea.bean.startTime) % 60;
        String startMinutes = startMinutesInt < 10 ? "0" + startMinutesInt : String.valueOf(startMinutesInt);
        int endHoursInt = toHours(hitArea == null ? 0 : hitArea.bean.endTime);
        String endHours = endHoursInt < 10 ? "0" + endHoursInt : String.valueOf(endHoursInt);
        int endMinutesInt = toMinutes(hitArea == null ? 0 : hitArea.bean.endTime) % 60;
        String endMinutes = endMinutesInt < 10 ? "0" + endMinutesInt : String.valueOf(endMinutesInt);
        timeInfoText.setText(getResources().getString(R.string.monitor_time_format, hitArea == null ? "无" : startHours + ":" + startMinutes + "/" + endHours + ":" + endMinutes));
        stateInfoText.setText(getResources().getString(R.string.monitor_status_format, hitArea == null ? "无" : hitArea.bean.stateName));
        // This translation is what the next drawStateBars reads back through getTranslationX.
        infoView.setTranslationX(xPos);
    }

    public void setStateList(List<StateBean> stateList) {
        // A null list is ignored and keeps the current bars; otherwise the items are copied into
        // this view's own list before redrawing.
        if (stateList != null) {
            this.stateList.clear();
            this.stateList.addAll(stateList);
            invalidate();
        }
    }
}
