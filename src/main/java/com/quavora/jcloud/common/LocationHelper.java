/*
 * Wraps an AMap location client so callers receive longitude and latitude through a callback. The
 * constructor creates and configures the client but does not start it. The caller calls start;
 * location then ends either when the listener stops it after the first successful fix (autoStop)
 * or when the caller calls stop. release destroys the client and clears the reference, so start
 * and stop may only be used before it.
 */
package com.quavora.jcloud.common;

import android.app.Activity;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.LocationSource;

/**
 * 获取地图坐标
 */
public class LocationHelper {

    private Activity activity;

    private LocationSource.OnLocationChangedListener listener = null;
    private AMapLocationClient client = null;

    /**
     * Defaults autoStop to true, so location stops after the first successful result.
     */
    public LocationHelper(Activity activity, LocationCallback callback) {
        this(activity, true, callback);
    }

    /**
     * 封装高德定位
     * @param autoStop 是否在收到定位结果之后就停止定位
     * @param callback 定位回调
     */
    public LocationHelper(Activity activity, final boolean autoStop, final LocationCallback callback) {
        this.activity = activity;

        client = new AMapLocationClient(this.activity);
        client.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation location) {
                // Null results and any non-zero error code are dropped without notice. The
                // callback fires only for successful fixes, and location keeps running until one
                // arrives, even when autoStop is set.
                if (null == location || location.getErrorCode() != 0) {
                    return;
                }
                if (null != callback) {
                    // Longitude comes first, then latitude, in the order LocationCallback
                    // declares.
                    callback.onLocation(location.getLongitude(), location.getLatitude());
                }
                // With autoStop false, the callback fires for each successful fix, about every
                // 2000 ms per the interval in buildOptions, until stop is called.
                if (autoStop) {
                    stop();
                }
            }
        });
        client.setLocationOption(buildOptions());
    }

    /**
     * The options ask for repeated fixes rather than a single one, which is why stop or autoStop
     * is needed to end location.
     */
    private AMapLocationClientOption buildOptions() {
        AMapLocationClientOption option = new AMapLocationClientOption();
        // 设置定位模式为高精度模式
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // 设置是否GPS优先
        option.setGpsFirst(false);
        // 设置联网超时时间, 单位毫秒
        option.setHttpTimeOut(30000);
        // 设置定位间隔, 单位毫秒
        option.setInterval(2000);
        // 设置是否返回地址信息
        option.setNeedAddress(true);
        // 设置是否只定位一次
        option.setOnceLocation(false);
        // The protocol setter that follows is a static call, so it changes a class-level setting
        // instead of a field of this option object.
        option.setOnceLocationLatest(false);
        // 设置定位协议为HTTP
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);
        return option;
    }

    /**
     * Begins delivering fixes to the listener; valid only between construction and release.
     */
    public void start() {
        client.startLocation();
    }

    public void stop() {
        client.stopLocation();
    }

    /**
     * The null check makes repeated calls harmless, but start and stop must not be called after
     * this.
     */
    public void release() {
        if (null != client) {
            client.onDestroy();
            client = null;
        }
    }

    /**
     * Receives longitude first and latitude second.
     */
    public interface LocationCallback {
        void onLocation(double longitude, double latitude);
    }

}
