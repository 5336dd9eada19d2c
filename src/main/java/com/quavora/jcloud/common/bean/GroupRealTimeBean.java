/*
 * Real-time figures for a group as Gson maps them from JSON: totals kept as Strings, the CNCBean
 * list, a StatesBean, and per-hour and per-period lists.
 */
package com.quavora.jcloud.common.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GroupRealTimeBean {

    @SerializedName("quantity")
    @Expose
    public String quantity;

    @SerializedName("cutRate")
    @Expose
    public String cutRate;

    @SerializedName("cutTime")
    @Expose
    public String cutTime;

    @SerializedName("bootTime")
    @Expose
    public String bootTime;

    /**
     * Key and field names cross over here: JSON "fault" fills faultTime, while JSON
     * "faultNumFixed" fills the field named fault.
     */
    @SerializedName("fault")
    @Expose
    public String faultTime;

    @SerializedName("faultNumFixed")
    @Expose
    public String fault;

    @SerializedName("lastTime")
    @Expose
    public String lastTime;

    @SerializedName("cnc")
    @Expose
    public List<CNCBean> cnc;

    @SerializedName("states")
    @Expose
    public StatesBean states;

    /**
     * Unlike the other hour lists this one is List<Integer>, so each element must be readable as
     * an integer for parsing to succeed.
     */
    @SerializedName("quantityHourList")
    @Expose
    public List<Integer> quantityHourList;

    @SerializedName("quantityList")
    @Expose
    public List<GroupQuantityBean> quantityList;

    @SerializedName("cutTimeHourList")
    @Expose
    public List<String> cutTimeHourList;

    @SerializedName("bootTimeHourList")
    @Expose
    public List<String> bootTimeHourList;

}
