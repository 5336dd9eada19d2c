/*
 * Contract for decoders that read the image's dimensions from a Uri, then decode rectangles of it
 * at a chosen sample size, and are released with recycle.
 */
package com.quavora.jcloud.base.subscaleview.decoder;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;

import java.io.IOException;

public interface RegionDecoder {

    Bitmap decodeRegion(Rect sRect, int sampleSize);

    boolean isReady();

    void recycle();

    Point readSize(Context context, Uri uri) throws PackageManager.NameNotFoundException, IOException;

}
