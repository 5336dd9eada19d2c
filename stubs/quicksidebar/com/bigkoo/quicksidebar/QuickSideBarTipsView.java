// A plain stand-in for the quick side bar library (com.bigkoo.quicksidebar), not the real one.
package com.bigkoo.quicksidebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows the touched letter of a QuickSideBarView large in a round bubble, at the letter's height.
 */
public class QuickSideBarTipsView extends View {

    private String letter;
    private float letterY;
    private float radius;
    private Paint bubblePaint;
    private Paint textPaint;

    public QuickSideBarTipsView(Context context) {
        this(context, null);
    }

    public QuickSideBarTipsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QuickSideBarTipsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        radius = 28 * density;
        bubblePaint = new Paint();
        bubblePaint.setAntiAlias(true);
        bubblePaint.setColor(0xCC666666);
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(28 * getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * Shows {@code letter}, the {@code position}th of the side bar, centred at {@code y}.
     */
    public void a(String letter, int position, float y) {
        this.letter = letter;
        this.letterY = y;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (letter == null) {
            return;
        }
        float cx = getWidth() / 2.0F;
        // Keeps the whole bubble inside the view
        float cy = Math.max(radius, Math.min(getHeight() - radius, letterY));
        canvas.drawCircle(cx, cy, radius, bubblePaint);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        canvas.drawText(letter, cx, cy - (metrics.ascent + metrics.descent) / 2, textPaint);
    }
}
