package com.quavora.jcloud.common.util;

import android.app.Activity;
import android.content.Intent;

/**
 * 分享（调用第三方软件分享功能）
 */
public class ShareUtil {

    /**
     * 分享URL: sends the url as plain text through the system share chooser.
     */
    public static void shareUrl(Activity activity, String url) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, url);
        // The chooser asks for the target app every time. Its title is fixed English text.
        activity.startActivity(Intent.createChooser(intent, "share URL"));
    }
}
