/*
 * Holds one axis entry from JSON: the axis name, plus its machine and absolute coordinates as
 * strings.
 */
package com.quavora.jcloud.common.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 描述：
 * - 当前坐标信息
 */
public class CoorBean {

        /*
        MachineCoor     string 机械坐标
        AbsoluteCoor    string 绝对
         */
    @SerializedName("AxisName")
    @Expose
    public String axisName;

    /**
     * Values are not parsed as numbers.
     */
    @SerializedName("MachineCoor")
    @Expose
    public String machineCoor;

    @SerializedName("AbsoluteCoor")
    @Expose
    public String absoluteCoor;

}
