package com.quavora.jcloud.common.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 描述：
 * - 企业坐标信息
 */
public class CoordBean {
    /*
    经度坐标
     */
    @SerializedName("x")
    @Expose
    public double x;

    /*
    纬度坐标
     */
    @SerializedName("y")
    @Expose
    public double y;
}
