package com.quavora.jcloud.common.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.quavora.jcloud.monitor.manufacturer.ManufacturerItem;

/**
 * A recent repair task in the manufacturer's real-time list.
 */
public class RecentTaskBean implements ManufacturerItem {

    /**
     * Every field keeps the reply's value as a string; a key missing from the reply leaves its
     * field null.
     */
    @SerializedName("id")
    @Expose
    public String id;

    @SerializedName("name")
    @Expose
    public String name;

    @SerializedName("status")
    @Expose
    public String status;

    @SerializedName("time")
    @Expose
    public String time;

    /**
     * Shown through monitor_distance_format, as sent by the server.
     */
    @SerializedName("distance")
    @Expose
    public String distance;
}
