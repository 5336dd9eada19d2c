/*
 * One recent alarm row with id, cover, msg, serialNumber and time, all Strings. It implements
 * ManufacturerItem without adding methods of its own, so it fits wherever a ManufacturerItem is
 * expected.
 */
package com.quavora.jcloud.common.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.quavora.jcloud.monitor.manufacturer.ManufacturerItem;

//全部页面的list的model
public class RecentAlarmBean implements ManufacturerItem {

    @SerializedName("id")
    @Expose
    public String id;

    @SerializedName("cover")
    @Expose
    public String cover;

    @SerializedName("msg")
    @Expose
    public String msg;

    @SerializedName("serialNumber")
    @Expose
    public String serialNumber;

    @SerializedName("time")
    @Expose
    public String time;
}
