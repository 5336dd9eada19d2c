/*
 * Describes one state interval with a state string, start and end times, and a display name, each
 * read from its JSON key.
 */
package com.quavora.jcloud.common.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * @Describe CNC用户行为状态数据
 */

public class StateBean {

    /**
     * state : free/run/study/off/runtoidle/idletorun/unknow
     * startTime : 1533168000
     * endTime : 1533254400
     * 当前状态的中文名称
     */

    @Expose
    @SerializedName("state")
    public String state;
    /**
     * The times are int, so a JSON number above 2147483647 makes Gson's parse fail instead of
     * wrapping.
     */
    @Expose
    @SerializedName("startTime")
    public int startTime;
    @Expose
    @SerializedName("endTime")
    public int endTime;
    @Expose
    @SerializedName("stateName")
    public String stateName;
}
