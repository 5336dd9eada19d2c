package com.quavora.jcloud.common.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 描述：
 * - 企业信息
 */
public class CompanyBean {
    /*
    企业唯一标识id
     */
    @SerializedName("id")
    @Expose
    public String id;

    /*
    企业名称
     */
    @SerializedName("name")
    @Expose
    public String name;

    /*
    企业简称
     */
    @SerializedName("company")
    @Expose
    public String company;

    /*
    企业首要联系人（该信息只用在服务市场的需求单中；另外不一定属于Contact本地联系人）
     */
    @SerializedName("defaultContact")
    @Expose
    public String defaultContact;

    /*
    企业首要联系人唯一标识（可用于关联联系人）
     */
    @SerializedName("contactId")
    @Expose
    public String contactId;

    /*
    企业首要联系人获取标识码
     */
    @SerializedName("mobile")
    @Expose
    public String mobile;

    /*
    身份：终端、服务商
     */
    @SerializedName("role")
    @Expose
    public String role;

    /*
    企业地址
     */
    @SerializedName("address")
    @Expose
    public AddressBean address;

    /*
    企业详细地址
     */
    @SerializedName("detail")
    @Expose
    public String detail;

    /*
    星标
     */
    @SerializedName("star")
    @Expose
    public int star;

    /*
    企业的坐标
     */
    @SerializedName("coord")
    @Expose
    public CoordBean coord;

    /*
    企业的数控机床数量
     */
    @SerializedName("cnc")
    @Expose
    public String cnc;

    /*
    标签 内部标签
     */
    @SerializedName("tag")
    @Expose
    public List<String> tag;

    /*
    主要品牌
     */
    @SerializedName("system")
    @Expose
    public List<String> sysType;

    /*
    企业相册
     */
    @SerializedName("pic")
    @Expose
    public List<String> pic;
}
