package com.quavora.jcloud.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

/**
 * Dialog without a title that sits at the bottom of the screen at full width; subclasses set
 * their own content view.
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        super(context);
        // Must come before the subclass calls setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * The window size is set here, as installing the content resets a floating window to wrap
     * content.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Window window = getWindow();
        if (window != null) {
            // A plain colour background replaces the themed dialog frame, so the content can reach
            // the screen edges.
            window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            window.setGravity(Gravity.BOTTOM);
            // This runs on every show, so a layout set by a subclass before showing is overwritten
            // here.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
