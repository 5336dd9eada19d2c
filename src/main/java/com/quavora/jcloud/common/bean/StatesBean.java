package com.quavora.jcloud.common.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * @Describe CNC当前状态（对头品牌）
 */

public class StatesBean {


    /**
     * run : 运行总时长
     * free : 空闲总时长
     * fault : 故障总时长
     * off : 关机总时长
     */

    @Expose
    @SerializedName("run")
    public String run;
    /**
     * Each total is kept as text, so arithmetic across the four needs parsing first.
     */
    @Expose
    @SerializedName("free")
    public String free;
    @Expose
    @SerializedName("fault")
    public String fault;
    @Expose
    @SerializedName("off")
    public String off;
}
