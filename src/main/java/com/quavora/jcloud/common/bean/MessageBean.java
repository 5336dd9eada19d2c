/*
 * One message as Gson maps it from JSON, with four String constants for values of its type field.
 */
package com.quavora.jcloud.common.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MessageBean {

    /**
     * These are exact strings; a type value that differs in any character matches none of them.
     */
    public static final String TYPE_ALARM = "A";
    public static final String TYPE_FIX = "维修任务";
    public static final String TYPE_OUTSIDE = "外协加工";
    public static final String TYPE_SERVICE = "服务需求";

    @SerializedName("id")
    @Expose
    public String id;

    @SerializedName("type")
    @Expose
    public String type;

    /**
     * unRead and important read false when their keys are absent.
     */
    @SerializedName("unRead")
    @Expose
    public boolean unRead;

    @SerializedName("msg")
    @Expose
    public String msg;

    @SerializedName("time")
    @Expose
    public String time;

    //是否是紧急的
    @SerializedName("important")
    @Expose
    public boolean important;

    @SerializedName("targetId")
    @Expose
    public String targetId;

}
