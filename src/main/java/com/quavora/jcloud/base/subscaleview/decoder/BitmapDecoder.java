/*
 * Contract for decoding a whole image from a content Uri into a Bitmap, with lookup and I/O
 * failures passed to the caller.
 */
package com.quavora.jcloud.base.subscaleview.decoder;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.IOException;

public interface BitmapDecoder {

    Bitmap decode(Context context, Uri uri) throws PackageManager.NameNotFoundException, IOException;

}
