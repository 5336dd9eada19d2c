/*
 * Holds one alarm from JSON as four strings: code, id, message and duration.
 */
package com.quavora.jcloud.common.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 描述：
 * - 诊断中过程中出现的Alarm
 */
public class AlarmBean {
    @SerializedName("code")
    @Expose
    public String code;
    @SerializedName("id")
    @Expose
    public String id;
    @SerializedName("msg")
    @Expose
    public String msg;
    /**
     * Duration is kept as text and is never parsed here.
     */
    @SerializedName("duration")
    @Expose
    public String duration;
}
