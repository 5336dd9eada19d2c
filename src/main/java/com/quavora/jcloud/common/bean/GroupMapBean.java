/*
 * Pairs a list of CNCBean entries with one StatesBean, the same two types GroupRealTimeBean
 * carries.
 */
package com.quavora.jcloud.common.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GroupMapBean {
    @SerializedName("cncs")
    @Expose
    public List<CNCBean> cncs;

    @SerializedName("states")
    @Expose
    public StatesBean states;
}
