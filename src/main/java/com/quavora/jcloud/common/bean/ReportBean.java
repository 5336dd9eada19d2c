/*
 * One report row as Gson maps it from JSON, with text values for createTime, yield, cutTime and
 * workHours.
 */
package com.quavora.jcloud.common.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ReportBean {

    @SerializedName("id")
    @Expose
    public String id;

    @SerializedName("createTime")
    @Expose
    public String createTime;

    @SerializedName("yield")
    @Expose
    public String yield;

    @SerializedName("cutTime")
    @Expose
    public String cutTime;

    @SerializedName("workHours")
    @Expose
    public String workHours;

    /**
     * The only numeric field; it is a float and reads 0 when the key is absent.
     */
    @SerializedName("averageDailyYield")
    @Expose
    public float averageDailyYield;

}
