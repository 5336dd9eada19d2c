package com.quavora.jcloud.common.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 描述：
 * - 数控设备视图
 */
public class CNCBean {
    /*
    管理系统-唯一标识
     */
    @SerializedName("id")
    @Expose
    public String id;

    /*
    设备注册系统-唯一标识
     */
    @SerializedName("madeSN")
    @Expose
    public String madeSN;

    /*
    设备注册时候填写的别名
     */
    @SerializedName("name")
    @Expose
    public String name;

    /*
    设备型号标志
     */
    @SerializedName("typePic")
    @Expose
    public String typePic;

    /*
    CNC型号
     */
    @SerializedName("brand")
    @Expose
    public String brand;

    /*
    机器状态：0未激活、1关机、2空闲、3运行、4故障、5通讯超时
     */
    @SerializedName("state")
    @Expose
    public int state;

    /*
    机器存在摄像头
     */
    @SerializedName("camera")
    @Expose
    public int camera;

    /*
    机器的利用率
     */
    @SerializedName("cutRate")
    @Expose
    public String cutRate;

    /*
    机器数量(0-无数量；其他-数量)
     */
    @SerializedName("quantity")
    @Expose
    public String quantity;

    /*
    日切削时间(秒)
     */
    @SerializedName("cutTime")
    @Expose
    public String cutTime;

    /*
    日开机时间(秒)
     */
    @SerializedName("bootTime")
    @Expose
    public String bootTime;

    /*
    截止当前时间-故障次数
     */
    @SerializedName("faultNumFixed")
    @Expose
    public String fault;

    /*
    截止当前时间-故障时间时长
     */
    @SerializedName("fault")
    @Expose
    public String faultTime;

    /*
    企业的坐标
     */
    @SerializedName("coord")
    @Expose
    public CoordBean coord;

    /*
    企业基本信息
     */
    @SerializedName("company")
    @Expose
    public CompanyBean company;

    /*
    设备的质保期
     */
    @SerializedName("fix")
    @Expose
    public String fix;

    /*
    Cnc型号
     */
    @SerializedName("CncVersion")
    @Expose
    public String cncVersion;

    /*
    切削类型
     */
    @SerializedName("cutType")
    @Expose
    public String cutType;

    /*
    设备的交货期
     */
    @SerializedName("deliveryTime")
    @Expose
    public String deliveryTime;

}
