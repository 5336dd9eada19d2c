// A plain stand-in for the cloud video player kit's player view (com.ezvizuikit.open), not the real one.
package com.ezvizuikit.open;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.Calendar;
import java.util.List;

/**
 * The player view. setUrl checks the url and reports prepared, a() starts and reports playing,
 * b() stops, c() releases. No video is decoded here: the view stays black. Every report comes
 * through the callback on the main thread.
 */
public class EZUIPlayer extends RelativeLayout {

    /**
     * Play reports, called on the main thread.
     */
    public interface a {
        /** The url is prepared; a() may be called. */
        void b();

        /** The play has finished. */
        void c();

        /** The video size is known. */
        void a(int width, int height);

        /** The play has started. */
        void b_();

        /** The play failed. */
        void a(b error);

        /** The time of the picture shown. */
        void a(Calendar calendar);
    }

    private static final int IDLE = 0;
    private static final int PREPARED = 1;
    private static final int STARTING = 2;
    private static final int PLAYING = 3;
    private static final int RELEASED = 4;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private a callBack = null;
    private View loadingView = null;
    private int state = IDLE;
    /**
     * Raised by each call, so a report posted for an earlier call is dropped.
     */
    private int generation = 0;

    public EZUIPlayer(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
    }

    public EZUIPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    public void setCallBack(a callBack) {
        this.callBack = callBack;
    }

    /**
     * Shown over the picture while preparing and starting.
     */
    public void setLoadingView(View view) {
        if (loadingView != null) {
            removeView(loadingView);
        }
        loadingView = view;
        if (view != null) {
            view.setVisibility(View.GONE);
            addView(view);
        }
    }

    /**
     * Sets the url to play and prepares it: reports prepared, or an error.
     */
    public void setUrl(final String url) {
        if (state == RELEASED) {
            return;
        }
        final int gen = ++generation;
        state = IDLE;
        showLoading(true);
        final b error = check(url);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (gen != generation) {
                    return;
                }
                showLoading(false);
                if (error != null) {
                    report(error);
                    return;
                }
                state = PREPARED;
                if (callBack != null) {
                    callBack.b();
                }
            }
        });
    }

    /**
     * Starts playing the prepared url.
     */
    public void a() {
        if (state == RELEASED || state == STARTING || state == PLAYING) {
            return;
        }
        final int gen = ++generation;
        if (state != PREPARED) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (gen == generation) {
                        report(new b(b.ERROR_NOT_PREPARED, "no prepared url to play"));
                    }
                }
            });
            return;
        }
        state = STARTING;
        showLoading(true);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (gen != generation) {
                    return;
                }
                showLoading(false);
                state = PLAYING;
                if (callBack != null) {
                    callBack.b_();
                }
            }
        });
    }

    /**
     * Stops playing; the url stays prepared.
     */
    public void b() {
        if (state == STARTING || state == PLAYING) {
            generation++;
            state = PREPARED;
            showLoading(false);
        }
    }

    /**
     * Releases the player; it reports nothing more.
     */
    public void c() {
        generation++;
        state = RELEASED;
        callBack = null;
        handler.removeCallbacksAndMessages(null);
        showLoading(false);
    }

    private void showLoading(boolean show) {
        if (loadingView != null) {
            loadingView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    private void report(b error) {
        if (callBack != null) {
            callBack.a(error);
        }
    }

    /**
     * Null when the kit is set up and the url has the form ezopen://host/serial/channel.live
     * (or .hd.live, or .rec for a recording).
     */
    private static b check(String url) {
        if (c.appKey == null || c.appKey.length() == 0) {
            return new b(b.ERROR_NOT_INIT, "the kit has no app key");
        }
        if (c.accessToken == null || c.accessToken.length() == 0) {
            return new b(b.ERROR_NO_TOKEN, "no access token");
        }
        Uri uri = url == null ? null : Uri.parse(url);
        List<String> path = uri == null ? null : uri.getPathSegments();
        if (uri == null || !"ezopen".equals(uri.getScheme()) || uri.getHost() == null
                || uri.getHost().length() == 0 || path.size() != 2
                || !path.get(0).matches("[A-Za-z0-9]+")
                || !path.get(1).matches("[0-9]+(\\.hd)?\\.(live|rec)")) {
            return new b(b.ERROR_URL, "bad url: " + url);
        }
        return null;
    }
}
