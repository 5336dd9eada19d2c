package com.quavora.jcloud.common.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.quavora.jcloud.common.chart.BarItem;

/**
 * One bar of the manufacturer's top-repair chart: a device and its number of repairs.
 */
public class RepairCountBean implements BarItem {

    @SerializedName("id")
    @Expose
    public String id;

    @SerializedName("count")
    @Expose
    public int count;

    /**
     * The device id, not a name, labels the bar. count is 0 when the reply has none.
     */
    @Override
    public String getTitle() {
        return id;
    }

    @Override
    public int getNumber() {
        return count;
    }
}
