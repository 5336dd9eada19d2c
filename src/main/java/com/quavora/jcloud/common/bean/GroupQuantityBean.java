/*
 * One entry of GroupRealTimeBean.quantityList: a time with its quantity, cutTime and bootTime,
 * each kept as the String received.
 */
package com.quavora.jcloud.common.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GroupQuantityBean {
    @SerializedName("time")
    @Expose
    public String time;

    @SerializedName("quantity")
    @Expose
    public String quantity;

    @SerializedName("cutTime")
    @Expose
    public String cutTime;

    @SerializedName("bootTime")
    @Expose
    public String bootTime;
}
