package com.quavora.jcloud.common.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 描述：
 * - 派工人员信息
 */
public class AssignBean {
    /*
    用户标识
     */
    @SerializedName("id")
    @Expose
    public String id;

    /*
    姓名
     */
    @SerializedName("name")
    @Expose
    public String name;

    /*
    真实姓名+内部标签(组合后)
     */
    @SerializedName("nameString")
    @Expose
    public String nameString;

    /*
    职责
     */
    @SerializedName("jobs")
    @Expose
    public String jobs;

    /*
    坐标
     */
    @SerializedName("coord")
    @Expose
    public CoordBean coord;


    /*
    手机号
     */
    @SerializedName("mobile")
    @Expose
    public String mobile;

    /*
    是否管理员
     */
    @SerializedName("isAdmin")
    @Expose
    public boolean isAdmin;
}
