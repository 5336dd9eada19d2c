/*
 * One group as Gson maps it from JSON: its id, groupName, monMAC and count, plus the MachineBean
 * entries in list.
 */
package com.quavora.jcloud.common.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GroupBean {

    @SerializedName("id")
    @Expose
    public String id;

    @SerializedName("groupName")
    @Expose
    public String groupName;

    @SerializedName("monMAC")
    @Expose
    public String monMAC;

    /**
     * count arrives as a String, so callers must parse it before doing arithmetic.
     */
    @SerializedName("count")
    @Expose
    public String count;

    @SerializedName("list")
    @Expose
    public List<MachineBean> list;
}
