package com.quavora.jcloud.base.subscaleview;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.quavora.jcloud.base.subscaleview.decoder.BitmapDecoder;
import com.quavora.jcloud.base.subscaleview.decoder.DecoderFactory;
import com.quavora.jcloud.base.subscaleview.decoder.ReflectDecoderFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shows one image scaled to the view; it can be dragged, pinched when zoom is on, and a tap
 * counts as a click.
 */
public class SubsamplingScaleImageView extends View {
    /**
     * The largest zoom, as a multiple of the smallest.
     */
    private static final float MAX_ZOOM = 4f;

    /**
     * Builds UriDecoder by reflection, which is why UriDecoder is a public static class.
     */
    private final DecoderFactory<? extends BitmapDecoder> decoderFactory = new ReflectDecoderFactory<BitmapDecoder>(UriDecoder.class);
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Matrix matrix = new Matrix();
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;

    private Bitmap bitmap;
    /**
     * 1: the whole image fits, centred (the default); 2: the image fills the view, centred;
     * 4: the image fills the view and its top left is shown.
     */
    private int minimumScaleType = 1;
    private boolean zoomEnabled = true;
    /**
     * View pixels per image pixel, and the view position of the image's top left.
     */
    private float scale;
    private float minScale;
    private float translateX;
    private float translateY;

    public SubsamplingScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                performClick();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // The distances are the last position minus the new one, so subtracting them moves
                // the image with the finger.
                translateX -= distanceX;
                translateY -= distanceY;
                fitBounds();
                invalidate();
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Kept between minScale and MAX_ZOOM times it; a minScale of 0.5 allows up to 2.0.
                float newScale = Math.max(minScale, Math.min(minScale * MAX_ZOOM, scale * detector.getScaleFactor()));
                // The image point under the fingers stays there.
                translateX = detector.getFocusX() - (detector.getFocusX() - translateX) * newScale / scale;
                translateY = detector.getFocusY() - (detector.getFocusY() - translateY) * newScale / scale;
                scale = newScale;
                // Zooming out can make the image smaller than the view, which then has to be
                // centred.
                fitBounds();
                invalidate();
                return true;
            }
        });
    }

    /**
     * Set before setImage; see minimumScaleType for the values.
     */
    public void setMinimumScaleType(int scaleType) {
        minimumScaleType = scaleType;
        // Also drops any zoom and pan in place.
        resetScale();
    }

    public void setZoomEnabled(boolean zoomEnabled) {
        this.zoomEnabled = zoomEnabled;
    }

    /**
     * Decodes the image now and shows it at the smallest scale; a failed decode shows nothing.
     */
    public void setImage(GuideImages image) {
        // Cleared first so a failed decode does not leave the previous image showing.
        bitmap = null;
        try {
            bitmap = decoderFactory.create().decode(getContext(), image.getUri(getContext()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        resetScale();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Every size change resets zoom and pan.
        resetScale();
    }

    /**
     * Scales and places the image by the minimum scale type; waits for a bitmap and a size.
     */
    private void resetScale() {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            invalidate();
            return;
        }
        // Example: a 2000 x 2000 image in a 1000 x 500 view gives scaleX 0.5 and scaleY 0.25; type
        // 1 takes 0.25 and translateX 250, types 2 and 4 take 0.5.
        float scaleX = getWidth() / (float) bitmap.getWidth();
        float scaleY = getHeight() / (float) bitmap.getHeight();
        // Any value other than 2 or 4 behaves as 1.
        boolean fill = minimumScaleType == 2 || minimumScaleType == 4;
        minScale = fill ? Math.max(scaleX, scaleY) : Math.min(scaleX, scaleY);
        scale = minScale;
        if (minimumScaleType == 4) {
            translateX = 0;
            translateY = 0;
        } else {
            translateX = (getWidth() - bitmap.getWidth() * scale) / 2;
            translateY = (getHeight() - bitmap.getHeight() * scale) / 2;
        }
        invalidate();
    }

    /**
     * An image smaller than the view is centred; a larger one may not leave a gap at an edge.
     */
    private void fitBounds() {
        float width = bitmap.getWidth() * scale;
        float height = bitmap.getHeight() * scale;
        if (width <= getWidth()) {
            translateX = (getWidth() - width) / 2;
        } else {
            // Keeps translateX between getWidth() - width and 0, so no gap shows at either edge.
            translateX = Math.max(getWidth() - width, Math.min(0, translateX));
        }
        if (height <= getHeight()) {
            translateY = (getHeight() - height) / 2;
        } else {
            translateY = Math.max(getHeight() - height, Math.min(0, translateY));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            // Without an image, touches get the default View handling.
            return super.onTouchEvent(event);
        }
        if (zoomEnabled) {
            // With zoom off only pinching stops; dragging and taps still work.
            scaleDetector.onTouchEvent(event);
        }
        gestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // scale stays 0 until resetScale has had both an image and a size.
        if (bitmap == null || scale == 0) {
            return;
        }
        matrix.setScale(scale, scale);
        matrix.postTranslate(translateX, translateY);
        canvas.drawBitmap(bitmap, matrix, bitmapPaint);
    }

    /**
     * Decodes a whole image from an android.resource uri, or any other uri through the content
     * resolver. Public, as the decoder factory builds it by reflection.
     */
    public static class UriDecoder implements BitmapDecoder {

        @Override
        public Bitmap decode(Context context, Uri uri) throws PackageManager.NameNotFoundException, IOException {
            Bitmap bitmap;
            if (ContentResolver.SCHEME_ANDROID_RESOURCE.equals(uri.getScheme())) {
                // The authority is the package, the last path segment the resource id.
                String packageName = uri.getAuthority();
                // Another package's resources are read through its own Resources; an unknown
                // package throws NameNotFoundException.
                Resources res = context.getPackageName().equals(packageName)
                        ? context.getResources()
                        : context.getPackageManager().getResourcesForApplication(packageName);
                int id;
                try {
                    id = Integer.parseInt(uri.getLastPathSegment());
                } catch (NumberFormatException e) {
                    throw new IOException("Not a resource id: " + uri);
                }
                // decodeResource gives null for a resource that is not a bitmap, which ends in the
                // IOException below.
                bitmap = BitmapFactory.decodeResource(res, id);
            } else {
                InputStream in = context.getContentResolver().openInputStream(uri);
                if (in == null) {
                    throw new IOException("Cannot open " + uri);
                }
                try {
                    bitmap = BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
            }
            if (bitmap == null) {
                throw new IOException("Cannot decode " + uri);
            }
            return bitmap;
        }
    }
}
