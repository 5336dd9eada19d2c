/*
 * A set of arguments as Gson maps it: an id, a list of cncId values, a timeType with startTime and
 * endTime, and a list of items strings.
 */
package com.quavora.jcloud.common.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ShareArgsBean {
    @SerializedName("id")
    @Expose
    public String id;

    /**
     * cncId is a list despite its singular name, so it carries several values at once.
     */
    @SerializedName("cncId")
    @Expose
    public List<String> cncId;

    @SerializedName("timeType")
    @Expose
    public String timeType;

    @SerializedName("startTime")
    @Expose
    public String startTime;

    @SerializedName("endTime")
    @Expose
    public String endTime;

    @SerializedName("items")
    @Expose
    public List<String> items;
}
