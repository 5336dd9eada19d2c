/*
 * Detailed description of one machine as Gson maps it from JSON: identity and state, two Firm
 * records, timing and size values, monMAC, brand, madeSN and control-system figures. The keys from
 * Mspeed through CncSpindleNum start with a capital letter and Gson matches them case-sensitively,
 * so the JSON must use those exact spellings. The nested Firm class serves both manufacturer and
 * company, each with its own AddressBean.
 */
package com.quavora.jcloud.common.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MachineDescBean {

    @SerializedName("id")
    @Expose
    public String id;

    @SerializedName("name")
    @Expose
    public String name;

    @SerializedName("typePic")
    @Expose
    public String typePic;

    /**
     * state is an int and reads 0 when the key is absent, while most other values here stay
     * Strings.
     */
    @SerializedName("state")
    @Expose
    public int state;

    @SerializedName("manufacturer")
    @Expose
    public Firm manufacturer;

    @SerializedName("company")
    @Expose
    public Firm company;

    @SerializedName("bootTime")
    @Expose
    public String bootTime;

    @SerializedName("cutSize")
    @Expose
    public String cutSize;

    @SerializedName("monMAC")
    @Expose
    public String monMAC;

    @SerializedName("brand")
    @Expose
    public String brand;

    @SerializedName("madeSN")
    @Expose
    public String madeSN;

    @SerializedName("deliveryTime")
    @Expose
    public String deliveryTime;

    //主轴转速
    @SerializedName("Mspeed")
    @Expose
    public String mspeed;

    //刀库容量
    @SerializedName("tools")
    @Expose
    public String tools;

    //数控系统
    @SerializedName("CncType")
    @Expose
    public String cncType;

    //数控系统版本（品牌类型）
    @SerializedName("CncVersion")
    @Expose
    public String cncVersion;

    //最大轴数
    @SerializedName("CncMaxAxisNum")
    @Expose
    public String cncMaxAxisNum;

    //联动轴数
    @SerializedName("CncValidAxisNum")
    @Expose
    public String cncValidAxisNum;

    //主轴数量
    @SerializedName("CncSpindleNum")
    @Expose
    public String cncSpindleNum;

    /**
     * This key is lower camel case, unlike the capitalised keys just above it.
     */
    @SerializedName("cutType")
    @Expose
    public String cutType;

    /**
     * Shared by manufacturer and company; all its values are Strings except address, which nests
     * an AddressBean.
     */
    public static class Firm {
        @SerializedName("id")
        @Expose
        public String id;

        @SerializedName("company")
        @Expose
        public String company;

        @SerializedName("name")
        @Expose
        public String name;

        @SerializedName("star")
        @Expose
        public String star;

        @SerializedName("contactId")
        @Expose
        public String contactId;

        @SerializedName("mobile")
        @Expose
        public String mobile;

        @SerializedName("address")
        @Expose
        public AddressBean address;

    }



}
