package com.quavora.jcloud.base.subscaleview;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

/**
 * The source of an image for SubsamplingScaleImageView: one of the app's drawables.
 */
public final class GuideImages {

    private final int resource;

    private GuideImages(int resource) {
        this.resource = resource;
    }

    public static GuideImages fromResource(int resId) {
        return new GuideImages(resId);
    }

    /**
     * An android.resource uri, which the decoders read.
     */
    Uri getUri(Context context) {
        // The id goes in as a decimal number, which UriDecoder reads back from the last path
        // segment.
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + resource);
    }
}
