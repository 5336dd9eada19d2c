// A plain stand-in for the quick side bar library (com.bigkoo.quicksidebar), not the real one.
package com.bigkoo.quicksidebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A letter side index: draws its letters top to bottom, centred in its height, and reports the
 * letter under the finger to the listener.
 */
public class QuickSideBarView extends View {

    /**
     * This list starts empty, so nothing is drawn until setLetters. The library starts with its
     * default letter list.
     */
    private List<String> letters = new ArrayList<>();
    private com.bigkoo.quicksidebar.a.a listener;
    private Paint paint;
    private float maxItemHeight;
    // Index of the letter under the finger, -1 when none
    private int choose = -1;

    public QuickSideBarView(Context context) {
        this(context, null);
    }

    public QuickSideBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QuickSideBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // attrs only reach View here; unlike the library, no colours, text size or item height are
        // read from XML attributes.
        float density = getResources().getDisplayMetrics().density;
        maxItemHeight = 20 * density;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setLetters(List<String> letters) {
        this.letters = letters == null ? new ArrayList<String>() : letters;
        choose = -1;
        invalidate();
    }

    public void setOnQuickSideBarTouchListener(com.bigkoo.quicksidebar.a.a listener) {
        this.listener = listener;
    }

    private float getItemHeight() {
        int count = letters.size();
        if (count == 0) {
            return 0;
        }
        return Math.min(maxItemHeight, (float) getHeight() / count);
    }

    // Top of the first letter; the letters are centred in the view's height
    private float getItemsTop() {
        return (getHeight() - getItemHeight() * letters.size()) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float itemHeight = getItemHeight();
        float top = getItemsTop();
        float cx = getWidth() / 2.0F;
        Paint.FontMetrics metrics = paint.getFontMetrics();
        for (int i = 0; i < letters.size(); i++) {
            boolean chosen = i == choose;
            paint.setColor(chosen ? Color.BLACK : Color.DKGRAY);
            paint.setTypeface(chosen ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            float cy = top + itemHeight * i + itemHeight / 2;
            canvas.drawText(letters.get(i), cx, cy - (metrics.ascent + metrics.descent) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (letters.isEmpty()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) {
                    listener.a(true);
                }
                // falls through to report the letter under the finger
            case MotionEvent.ACTION_MOVE:
                float itemHeight = getItemHeight();
                int index = (int) ((event.getY() - getItemsTop()) / itemHeight);
                index = Math.max(0, Math.min(letters.size() - 1, index));
                if (index != choose) {
                    choose = index;
                    invalidate();
                    if (listener != null) {
                        listener.a(letters.get(index), index, getItemsTop() + itemHeight * index + itemHeight / 2);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                choose = -1;
                invalidate();
                if (listener != null) {
                    listener.a(false);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
