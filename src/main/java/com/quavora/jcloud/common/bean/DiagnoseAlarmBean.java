/*
 * Pairs a RepairCNCBean and an AlarmBean with a content string, read from the keys cnc, alarm and
 * content.
 */
package com.quavora.jcloud.common.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 描述：
 * - 诊断中过程中出现的Alarm
 */
public class DiagnoseAlarmBean {
    @SerializedName("cnc")
    @Expose
    public RepairCNCBean cnc;

    @SerializedName("alarm")
    @Expose
    public AlarmBean alarm;

    @SerializedName("content")
    @Expose
    public String content;
}
