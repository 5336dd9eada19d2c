/*
 * Holds one video entry. The JSON key ezopen fills videoUrl, while name, cover and cnc match their
 * own keys.
 */
package com.quavora.jcloud.common.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 设备监控
 */
public class VideoBean {

    /**
     * name : 加工精灵
     * cnc : 13388
     */

    @Expose
    @SerializedName("ezopen")
    public String videoUrl;
    @Expose
    @SerializedName("name")
    public String name;
    @Expose
    @SerializedName("cover")
    public String cover;
    @Expose
    @SerializedName("cnc")
    public String cnc;
}
