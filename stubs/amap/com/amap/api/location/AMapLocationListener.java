// A plain stand-in for the AMap SDK interface AMapLocationListener, not the real one.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
