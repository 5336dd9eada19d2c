package com.quavora.jcloud.common.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 描述：
 * - 运动轴
 */
public class AxisBean {
    /*
    主轴切削负载
     */
    @SerializedName("load")
    @Expose
    public List<Integer> load;

    /*
    主轴切削转速
     */
    @SerializedName("cutOrderSpeed")
    @Expose
    public String cutOrderSpeed;

    /*
    主轴切削转速
     */
    @SerializedName("cutActSpeed")
    @Expose
    public String cutActSpeed;

    /*
    主轴切削利用率（显示百分比，存在一位小数）
     */
    @SerializedName("cutRate")
    @Expose
    public String cutRate;

    /*
    副主轴切削转速
     */
    @SerializedName("spOrderSpeed")
    @Expose
    public String spOrderSpeed;

    /*
    副主轴切削转速
     */
    @SerializedName("spActSpeed")
    @Expose
    public String spActSpeed;

    /*
    副主轴切削利用率（显示百分比，存在一位小数）
     */
    @SerializedName("spRate")
    @Expose
    public String spRate;
}
