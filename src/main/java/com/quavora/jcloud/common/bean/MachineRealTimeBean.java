/*
 * Real-time view of one machine as Gson maps it from JSON: state and prog, time and count totals,
 * axis and coor data, and lists per program, per cut period and per hour. Most figures are kept as
 * the Strings received; only state and camera are int and read 0 when absent.
 */
package com.quavora.jcloud.common.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MachineRealTimeBean {

    @SerializedName("name")
    @Expose
    public String name;

    @SerializedName("typePic")
    @Expose
    public String typePic;

    @SerializedName("state")
    @Expose
    public int state;

    @SerializedName("prog")
    @Expose
    public ProgBean prog;

    @SerializedName("tool")
    @Expose
    public String tool;

    @SerializedName("cutTime")
    @Expose
    public String cutTime;

    @SerializedName("bootTime")
    @Expose
    public String bootTime;

    /**
     * As in GroupRealTimeBean, JSON "fault" fills faultTime and JSON "faultNumFixed" fills the
     * field named fault.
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

    @SerializedName("camera")
    @Expose
    public int camera;

    @SerializedName("states")
    @Expose
    public List<StateBean> states;

    @SerializedName("axis")
    @Expose
    public AxisBean axis;

    @SerializedName("quantity")
    @Expose
    public String quantity;

    @SerializedName("cutPercent")
    @Expose
    public String cutPercent;

    /**
     * progList and cutTimeList both use QuantityBean, so each entry carries every QuantityBean
     * field whether filled or not.
     */
    @SerializedName("progList")
    @Expose
    public List<QuantityBean> progList;

    @SerializedName("cutTimeList")
    @Expose
    public List<QuantityBean> cutTimeList;

    @SerializedName("coor")
    @Expose
    public List<CoorBean> coor;

    /**
     * Here alarm is a single String, whereas DiagnoseBean reads the same key as a list of
     * AlarmBean.
     */
    @SerializedName("alarm")
    @Expose
    public String alarm;

    @SerializedName("cutTimeHourList")
    @Expose
    public List<String> cutTimeHourList;

    /**
     * All three hour lists here are List<String>, unlike GroupRealTimeBean, whose quantityHourList
     * holds Integers.
     */
    @SerializedName("quantityHourList")
    @Expose
    public List<String> quantityHourList;

    @SerializedName("bootTimeHourList")
    @Expose
    public List<String> bootTimeHourList;

}
