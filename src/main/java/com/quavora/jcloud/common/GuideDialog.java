/*
 * Shows a guide image from a resource in a full-screen dialog with zoom turned off. The only way
 * to close it is to tap the image: the back key and touches outside do nothing.
 */
package com.quavora.jcloud.common;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.quavora.jcloud.R;
import com.quavora.jcloud.base.subscaleview.GuideImages;
import com.quavora.jcloud.base.subscaleview.SubsamplingScaleImageView;

/**
 * 引导对话框，用于显示用户操作指南
 */
public class GuideDialog extends Dialog {

    public GuideDialog(Context context, int imageRes) {
        super(context, R.style.public_fullscreen_dialog);
        setContentView(R.layout.public_guide_dialog);

        // The view with this id in the layout must be a SubsamplingScaleImageView, or the cast
        // throws.
        SubsamplingScaleImageView image = (SubsamplingScaleImageView) findViewById(R.id.image);
        image.setMinimumScaleType(4);
        image.setImage(GuideImages.fromResource(imageRes));
        image.setZoomEnabled(false);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // With both of these off, the click listener above is the only path that dismisses the
        // dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

}
