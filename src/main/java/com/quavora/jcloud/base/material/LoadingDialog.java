package com.quavora.jcloud.base.material;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;

/**
 * One shared loading dialog: a spinning cycle over the activity that the user cannot close.
 */
public class LoadingDialog {

    /**
     * Used only on the main thread, since show and dismiss move themselves there first.
     */
    private static Dialog dialog;

    /**
     * Shows the loading dialog over activity; a dialog already showing is replaced. Calls from
     * other threads are moved to the main thread.
     */
    public static void show(final Activity activity) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    show(activity);
                }
            });
            return;
        }
        // Dismissed before the activity check, so a call for a finishing activity still removes
        // the old dialog.
        dismiss();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Dialog d = new Dialog(activity);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The cycle view keeps itself turning, so nothing else drives it.
        d.setContentView(new MaterialProgressBarCycle(activity, null));
        Window window = d.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Back and outside taps cannot close it; only dismiss does.
        d.setCancelable(false);
        d.setCanceledOnTouchOutside(false);
        d.show();
        dialog = d;
    }

    /**
     * Hides the loading dialog if one is showing.
     */
    public static void dismiss() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            });
            return;
        }
        if (dialog != null) {
            try {
                // The activity's window may already be gone.
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared even if dismiss threw, so the next show starts fresh.
            dialog = null;
        }
    }
}
