/*
 * Shows a full-screen sequence of guide images for one guide key, which arrives as the intent's
 * data URI and is looked up in GuideHelper's shared map. Each tap on the image moves to the next
 * drawable. A key with no entry, or with an empty list, closes the screen straight away.
 */
package com.quavora.jcloud.guide;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.quavora.jcloud.BaseActivity;
import com.quavora.jcloud.R;
import com.quavora.jcloud.base.BaseApplication;

import java.util.List;

public class GuideActivity extends BaseActivity {

    /**
     * The key travels as the intent data rather than as an extra. onCreate reads it back with
     * getData().toString(), so the string must survive Uri.parse unchanged to match a map key.
     */
    public static void start(Context context, String uri) {
        Intent intent = new Intent(context, GuideActivity.class);
        intent.setData(Uri.parse(uri));
        context.startActivity(intent);
    }

    private List<Integer> imageIds;
    private ImageView imageView;
    /**
     * Index into imageIds of the drawable currently shown; it starts at 0 and only grows with
     * taps.
     */
    private int imageIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uriString = getIntent().getData().toString();
        imageIds = GuideHelper.guides.get(uriString);

        // A missing key gives null from the map, and an empty list has nothing to show, so both
        // cases finish without inflating a layout.
        if (imageIds != null && imageIds.size() > 0) {
            setContentView(R.layout.guide_activity);
            imageView = (ImageView) findViewById(R.id.guide_img);
            imageIndex = 0;
            imageView.setImageResource(imageIds.get(imageIndex));
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Trace with three images: taps one and two show indexes 1 and 2. Tap
                        // three reaches 3, equal to the size, and keeps the last image. Tap four
                        // asks for index 4, whose IndexOutOfBoundsException is caught below and
                        // finishes the activity.
                        imageIndex ++;
                        if (imageIndex != imageIds.size()) {
                            imageView.setImageResource(imageIds.get(imageIndex));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        finish();
                    }
                }
            });
            BaseApplication.getInstance().applyWindowInsets(imageView);
        } else {
            finish();
        }
    }

    private String  uriString;
}
