package com.quavora.jcloud.common.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 描述：
 * - 联系人信息
 */
public class ContactBean {
    /*
    内部标识码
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
    手机号
     */
    @SerializedName("mobile")
    @Expose
    public String mobile;

    /*
    公司
     */
    @SerializedName("company")
    @Expose
    public String company;

    /*
    收藏星标
     */
    @SerializedName("star")
    @Expose
    public int star;

    /*
    地址
     */
    @SerializedName("address")
    @Expose
    public AddressBean address;

    /*
    联系人坐标信息
     */
    @SerializedName("coord")
    @Expose
    public CoordBean coord;
}
