package com.quavora.jcloud.base.material;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

/**
 * A spinning arc drawn on the canvas; it turns while it is shown.
 */
public class MaterialProgressBarCycle extends View {
    /**
     * One full turn takes this many milliseconds.
     */
    private static final long TURN_MILLIS = 1000;
    private static final int COLOR = 0xFF1565C0;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    /**
     * Wanted size when the layout leaves it open (wrap_content), in pixels.
     */
    private final int defaultSize;

    public MaterialProgressBarCycle(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // 40 dp and 3 dp in pixels. At density 2 that is 80 px wide with a 6 px stroke.
        defaultSize = (int) (40 * density);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(3 * density);
        paint.setColor(COLOR);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Keeps the default under wrap_content, shrinks it to fit a smaller limit, and takes an
        // exact size as given.
        setMeasuredDimension(resolveSize(defaultSize, widthMeasureSpec), resolveSize(defaultSize, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The arc sits in the largest centred square, inset by half the stroke.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        float half = paint.getStrokeWidth() / 2;
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        // Example: 100 x 60 px with no padding and a 6 px stroke gives a 60 px square starting at
        // x 20, so the arc box runs from 23,3 to 77,57.
        arcRect.set(left + half, top + half, left + size - half, top + size - half);

        // The angle follows the clock, so the speed does not depend on the frame rate.
        float startAngle = (SystemClock.uptimeMillis() % TURN_MILLIS) * 360f / TURN_MILLIS;
        canvas.drawArc(arcRect, startAngle, 270, false, paint);
        // Draw again on the next frame; onDraw is not called while the view is hidden.
        ViewCompat.postInvalidateOnAnimation(this);
    }
}
