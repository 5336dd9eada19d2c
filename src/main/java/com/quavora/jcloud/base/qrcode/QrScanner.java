/*
 * Opens the first back-facing camera once start() has been called and the preview surface has
 * reported its size, then reads QR codes from its preview. Frames are asked for one at a time with
 * a one-shot preview callback; each frame is decoded on a background HandlerThread and the result
 * is posted back to the main thread. There, a miss asks for the next frame and a hit clears
 * scanning and tells the listener, so no more frames are read until resume(). When the surface is
 * destroyed, the camera, the decode thread and the focus loop are all torn down, and they are
 * rebuilt on the next surfaceChanged.
 */
package com.quavora.jcloud.base.qrcode;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.List;

/**
 * Reads QR codes from the back camera's preview frames. Its view shows the preview under a scan
 * frame and a tip; the camera is open while the view's surface exists and start() was called.
 */
public class QrScanner implements SurfaceHolder.Callback, Camera.PreviewCallback {
    /**
     * Delay between focus runs on cameras without continuous focus.
     */
    private static final long FOCUS_INTERVAL = 2000;

    private final Context context;
    private final FrameLayout rootView;
    private final SurfaceView surfaceView;
    private final FinderView finderView;
    /**
     * Brings decode results, focus reruns and the beep's release back onto the main looper.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Used only on the decode thread.
     */
    private final QRCodeReader reader = new QRCodeReader();

    private QrScanListener listener;
    private boolean soundEnabled = true;
    private boolean flashEnabled;
    /**
     * Only start() sets this, and nothing clears it, so the camera reopens by itself each time the
     * surface comes back.
     */
    private boolean started;
    /**
     * Set in surfaceChanged rather than surfaceCreated, so the camera opens only once the surface
     * has a size.
     */
    private boolean surfaceReady;
    /**
     * True while frames are read; false once a code was found, until resume().
     */
    private boolean scanning;

    /**
     * Null whenever the camera is closed; every camera call checks it or runs only while it is
     * open.
     */
    private Camera camera;
    /**
     * Read back from the camera at open time; the decoder takes each frame's layout from these
     * numbers.
     */
    private int previewWidth;
    private int previewHeight;
    /**
     * These two exist only between a successful openCamera and the next closeCamera.
     */
    private HandlerThread decodeThread;
    private Handler decodeHandler;

    public QrScanner(Context context) {
        this.context = context;
        rootView = new FrameLayout(context);
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        // The surface goes in first and the finder second, so the mask and frame are drawn over
        // the preview.
        rootView.addView(surfaceView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        finderView = new FinderView(context);
        rootView.addView(finderView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setScanListener(QrScanListener listener) {
        this.listener = listener;
    }

    /**
     * The view to add to the screen.
     */
    public View getView() {
        return rootView;
    }

    /**
     * Text shown under the scan frame.
     */
    public void setTipText(int resId) {
        finderView.setTip(context.getString(resId));
    }

    /**
     * Beep when a code is read.
     */
    public void setSoundEnabled(boolean enabled) {
        soundEnabled = enabled;
    }

    /**
     * Keeps the flash on as a torch while scanning.
     */
    public void setFlashEnabled(boolean enabled) {
        flashEnabled = enabled;
        // While the camera is closed, the choice is only stored; openCamera applies it after the
        // preview starts.
        if (camera != null) {
            applyFlash();
        }
    }

    /**
     * Starts scanning; the camera opens as soon as the preview surface is ready.
     */
    public void start() {
        started = true;
        scanning = true;
        // The camera == null check stops a repeated start() from opening the camera a second time.
        if (surfaceReady && camera == null) {
            openCamera();
        }
    }

    /**
     * Reads frames again after a code was reported.
     */
    public void resume() {
        scanning = true;
        // If the camera is closed, requestFrame does nothing, but the flag means frames are read
        // as soon as it reopens.
        requestFrame();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    /**
     * Always follows surfaceCreated, with the surface's size.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        surfaceReady = true;
        // surfaceChanged can fire again when the size changes; the camera == null check keeps the
        // open camera.
        if (started && camera == null) {
            openCamera();
        }
    }

    /**
     * The surface goes away when the activity stops, so the camera is given back here.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        // Any decode result still on its way is dropped by onDecoded, because camera is null by
        // then.
        closeCamera();
    }

    private void openCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Stays -1 when no camera faces back, which the try block below reports as a camera error.
        int cameraId = -1;
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraId = i;
                break;
            }
        }
        try {
            if (cameraId < 0) {
                throw new RuntimeException("No back camera");
            }
            // Throws when the camera is in use or the permission is missing.
            camera = Camera.open(cameraId);
            camera.setDisplayOrientation(getDisplayOrientation(info));
            Camera.Parameters parameters = camera.getParameters();
            List<String> focusModes = parameters.getSupportedFocusModes();
            // Continuous focus is preferred, then auto focus; if neither is listed, the camera's
            // own mode is left as it is.
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            } else if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
            camera.setParameters(parameters);
            Camera.Size size = camera.getParameters().getPreviewSize();
            previewWidth = size.width;
            previewHeight = size.height;
            camera.setErrorCallback(new Camera.ErrorCallback() {
                @Override
                public void onError(int error, Camera c) {
                    // The camera is closed before the listener hears about it, so the listener may
                    // call start() or close the screen.
                    closeCamera();
                    if (listener != null) {
                        listener.onCameraError();
                    }
                }
            });
            camera.setPreviewDisplay(surfaceView.getHolder());
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
            // Releases a camera that opened before a later step threw; the return means no decode
            // thread or focus loop is started.
            closeCamera();
            if (listener != null) {
                listener.onCameraError();
            }
            return;
        }
        // The decode thread is created only after the preview runs, so onPreviewFrame can rely on
        // decodeHandler.
        applyFlash();
        decodeThread = new HandlerThread("QrScanner");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper());
        // Reads the mode back from the camera, so the focus loop runs only when auto focus was
        // actually set.
        if (Camera.Parameters.FOCUS_MODE_AUTO.equals(camera.getParameters().getFocusMode())) {
            autoFocus.run();
        }
        requestFrame();
    }

    private void closeCamera() {
        // Cancels a pending focus rerun; a rerun already running also stops on its own, through
        // the camera == null check.
        mainHandler.removeCallbacks(autoFocus);
        if (camera != null) {
            try {
                // Clears a pending frame request before the preview stops.
                camera.setOneShotPreviewCallback(null);
                camera.stopPreview();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            camera.release();
            camera = null;
        }
        if (decodeThread != null) {
            // quit() discards decode tasks that have not started yet.
            decodeThread.quit();
            decodeThread = null;
            decodeHandler = null;
        }
    }

    /**
     * Degrees to turn the preview so that it stands upright on the screen.
     */
    private int getDisplayOrientation(Camera.CameraInfo info) {
        int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        // For example, a back camera mounted at 90 degrees needs (90 - 0 + 360) % 360 = 90 in
        // portrait and (90 - 90 + 360) % 360 = 0 when the display is rotated 90 degrees.
        return (info.orientation - degrees + 360) % 360;
    }

    private void applyFlash() {
        try {
            Camera.Parameters parameters = camera.getParameters();
            List<String> flashModes = parameters.getSupportedFlashModes();
            String mode = flashEnabled ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
            // When the wanted mode is not supported, the flash is left as it is and nothing is
            // sent to the camera.
            if (flashModes != null && flashModes.contains(mode)) {
                parameters.setFlashMode(mode);
                camera.setParameters(parameters);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Focuses again every FOCUS_INTERVAL on cameras in auto focus mode.
     */
    private final Runnable autoFocus = new Runnable() {
        @Override
        public void run() {
            if (camera == null) {
                return;
            }
            try {
                camera.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera c) {
                        // The next run is scheduled only after this focus finishes, so focus runs
                        // never overlap.
                        mainHandler.postDelayed(autoFocus, FOCUS_INTERVAL);
                    }
                });
            } catch (RuntimeException e) {
                e.printStackTrace();
                mainHandler.postDelayed(autoFocus, FOCUS_INTERVAL);
            }
        }
    };

    /**
     * Asks for the next preview frame; one frame is decoded at a time.
     */
    private void requestFrame() {
        if (camera != null && scanning) {
            // A one-shot callback delivers a single frame and then clears itself; the next frame
            // is asked for only after this one is decoded.
            camera.setOneShotPreviewCallback(this);
        }
    }

    /**
     * Comes on the main thread; the frame is decoded on the decode thread.
     */
    @Override
    public void onPreviewFrame(final byte[] data, Camera c) {
        // Drops a frame that arrives after a code was found or after the camera was closed.
        if (!scanning || decodeHandler == null || data == null) {
            return;
        }
        // Copied into locals so the task keeps the sizes that match this frame.
        final int width = previewWidth;
        final int height = previewHeight;
        decodeHandler.post(new Runnable() {
            @Override
            public void run() {
                final String text = decode(data, width, height);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onDecoded(text);
                    }
                });
            }
        });
    }

    /**
     * Reads the frame's luminance (the Y plane of the preview's NV21 data) as a QR code.
     */
    private String decode(byte[] data, int width, int height) {
        try {
            // Uses the whole frame with no crop and no mirroring; width times height must match
            // the frame's Y plane.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            return reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException e) {
            // No code in this frame; onDecoded then asks for another.
            return null;
        } finally {
            // Clears the reader's state so the next frame starts fresh.
            reader.reset();
        }
    }

    private void onDecoded(String text) {
        // Ignores a result that arrives after the camera closed or scanning paused.
        if (camera == null || !scanning) {
            return;
        }
        if (text == null) {
            requestFrame();
            return;
        }
        // Cleared before the listener runs, so the listener can call resume() from inside
        // onCodeScanned.
        scanning = false;
        if (soundEnabled) {
            beep();
        }
        if (listener != null) {
            listener.onCodeScanned(text);
        }
    }

    private void beep() {
        try {
            // Volume 80 of 100; the 150 ms tone is released after 300 ms, once it has finished
            // playing.
            final ToneGenerator tone = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 80);
            tone.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tone.release();
                }
            }, 300);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Dims the preview around a centred square scan frame and shows the tip below it.
     */
    private static class FinderView extends View {
        private final Paint maskPaint = new Paint();
        private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final TextPaint tipPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        private final float density;
        private String tip;

        FinderView(Context context) {
            super(context);
            density = context.getResources().getDisplayMetrics().density;
            // Black at alpha 0x99, about 60 percent, so the preview still shows through the mask.
            maskPaint.setColor(0x99000000);
            framePaint.setColor(Color.WHITE);
            framePaint.setStyle(Paint.Style.STROKE);
            framePaint.setStrokeWidth(2 * density);
            tipPaint.setColor(Color.WHITE);
            tipPaint.setTextSize(14 * density);
        }

        void setTip(String tip) {
            this.tip = tip;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int width = getWidth();
            int height = getHeight();
            // Seventy percent of the shorter side: on a 1080 by 1920 view, side is 756, left is
            // 162 and top is 582.
            int side = Math.min(width, height) * 7 / 10;
            int left = (width - side) / 2;
            int top = (height - side) / 2;
            int right = left + side;
            int bottom = top + side;
            // The top and bottom strips span the full width and the side strips fill only the
            // space between them, so no area is dimmed twice and the frame's inside stays clear.
            canvas.drawRect(0, 0, width, top, maskPaint);
            canvas.drawRect(0, bottom, width, height, maskPaint);
            canvas.drawRect(0, top, left, bottom, maskPaint);
            canvas.drawRect(right, top, width, bottom, maskPaint);
            canvas.drawRect(left, top, right, bottom, framePaint);
            if (tip != null && width > 0) {
                // The tip wraps to the full view width and is centred.
                StaticLayout layout = new StaticLayout(tip, tipPaint, width, Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
                canvas.save();
                // Puts the tip 16 dp below the frame.
                canvas.translate(0, bottom + 16 * density);
                layout.draw(canvas);
                canvas.restore();
            }
        }
    }
}
