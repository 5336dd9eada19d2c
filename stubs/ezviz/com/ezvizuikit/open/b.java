// A plain stand-in for the cloud video player kit's error (com.ezvizuikit.open), not the real one.
package com.ezvizuikit.open;

/**
 * A play error: a code and a description.
 */
public class b {

    /** The kit was not initialised with an app key. */
    public static final int ERROR_NOT_INIT = 400001;
    /** No access token was set. */
    public static final int ERROR_NO_TOKEN = 400002;
    /** The url is not ezopen://host/serial/channel.live, .hd.live or .rec. */
    public static final int ERROR_URL = 400003;
    /** startPlay was called without a prepared url. */
    public static final int ERROR_NOT_PREPARED = 400004;

    private final int code;
    private final String description;

    public b(int code, String description) {
        this.code = code;
        this.description = description;
    }

    /**
     * The description.
     */
    public String a() {
        return description;
    }

    /**
     * The code.
     */
    public int b() {
        return code;
    }

    @Override
    public String toString() {
        return code + ", " + description;
    }
}
