/*
 * Groups a tool string, a list of CoorBean entries, an AxisBean and a ProgBean, each read by Gson
 * from its JSON key.
 */
package com.quavora.jcloud.common.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class YSPlayStateBean {
    @Expose
    @SerializedName("tool")
    public String tool;
    @Expose
    @SerializedName("coor")
    public List<CoorBean> coor;
    @Expose
    @SerializedName("axis")
    public AxisBean axis;
    @Expose
    @SerializedName("prog")
    public ProgBean prog;
}
