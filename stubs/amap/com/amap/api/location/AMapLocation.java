// A plain stand-in for the AMap SDK class AMapLocation, not the real one.
package com.amap.api.location;

import android.location.Location;

/**
 * A location result: a device fix with error code 0, or an error code with latitude and
 * longitude 0.
 */
public class AMapLocation extends Location {
    private final int errorCode;

    AMapLocation(Location fix) {
        super(fix);
        this.errorCode = 0;
    }

    AMapLocation(int errorCode) {
        super("lbs");
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
