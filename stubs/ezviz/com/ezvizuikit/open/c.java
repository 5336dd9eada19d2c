// A plain stand-in for the cloud video player kit (com.ezvizuikit.open), not the real one.
package com.ezvizuikit.open;

import android.app.Application;

/**
 * The kit's set-up: the app key and the user's access token that EZUIPlayer needs before it
 * takes a url.
 */
public class c {

    static Application application = null;
    static String appKey = null;
    static String accessToken = null;

    /**
     * Initialises the kit with the app's key.
     */
    public static void a(Application app, String key) {
        application = app;
        appKey = key;
    }

    /**
     * Sets the access token used for the following plays.
     */
    public static void a(String token) {
        accessToken = token;
    }
}
