package com.quavora.jcloud.common.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 统计数据
 */
public class StatisticalBean {

    /**
     * avgfault : xxx
     * fault : xxx
     * faultNumFixed : xxx
     * faultTimeFixed : xxx
     * avgCutTime : xxx
     * cutTime : xxx
     * cutRate : xxx
     * avgBootTime : xxx
     * bootTime : xxx
     * bootRate : xxx
     * avgQuantity : xxx
     */

    @Expose
    @SerializedName("avgfault")
    public String avgFault;
    /**
     * The JSON key fault fills faultTime, not the field named fault.
     */
    @Expose
    @SerializedName("fault")
    public String faultTime;
    /**
     * The JSON key faultNumFixed fills the field named fault; keep these names apart when mapping.
     */
    @Expose
    @SerializedName("faultNumFixed")
    public String fault;
    @Expose
    @SerializedName("avgCutTime")
    public String avgCutTime;
    @Expose
    @SerializedName("cutTime")
    public String cutTime;
    @Expose
    @SerializedName("cutRate")
    public String cutRate;
    @Expose
    @SerializedName("avgBootTime")
    public String avgBootTime;
    @Expose
    @SerializedName("bootTime")
    public String bootTime;
    @Expose
    @SerializedName("bootRate")
    public String bootRate;
    @Expose
    @SerializedName("avgQuantity")
    public String avgQuantity;
    /**
     * The quantity key has no entry in the sample above but is still read when present.
     */
    @Expose
    @SerializedName("quantity")
    public String quantity;
}
