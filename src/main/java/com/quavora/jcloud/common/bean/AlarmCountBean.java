package com.quavora.jcloud.common.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.quavora.jcloud.common.chart.BarItem;

/**
 * One bar of the manufacturer's top-alarm chart: an alarm and how often it occurred.
 */
public class AlarmCountBean implements BarItem {

    @SerializedName("msg")
    @Expose
    public String msg;

    @SerializedName("count")
    @Expose
    public int count;

    /**
     * The alarm message labels the bar. It stays null if the reply lacks "msg", and count stays 0.
     */
    @Override
    public String getTitle() {
        return msg;
    }

    @Override
    public int getNumber() {
        return count;
    }
}
