/*
 * One row of quantity data as Gson maps it from JSON; MachineRealTimeBean uses it for both
 * progList and cutTimeList.
 */
package com.quavora.jcloud.common.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

//产量， 切削时间， 开机时间， 各工台的列表
public class QuantityBean {

    @SerializedName("time")
    @Expose
    public String time;

    /**
     * quantity and quantitySum are separate keys, and every value stays a String, so callers parse
     * before summing or comparing.
     */
    @SerializedName("quantity")
    @Expose
    public String quantity;

    @SerializedName("quantitySum")
    @Expose
    public String quantitySum;

    @SerializedName("cutTime")
    @Expose
    public String cutTime;

    @SerializedName("bootTime")
    @Expose
    public String bootTime;

    @SerializedName("prog")
    @Expose
    public String prog;

    @SerializedName("startTime")
    @Expose
    public String startTime;

    @SerializedName("endTime")
    @Expose
    public String endTime;

    @SerializedName("note")
    @Expose
    public String note;

}
