/*
 * Holds one spare-parts listing as Gson reads it from JSON. Each public field is filled from the
 * key named in its @SerializedName, and @Expose keeps the field in when the Gson instance excludes
 * unannotated fields.
 */
package com.quavora.jcloud.common.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * @Describe 备件列表数据实体
 */

public class SparePartsBean {
    /**
     * title : 轴承
     * createAt : 2018-02-12 11:22
     * detail : 具体描述第一个的具体描述第一个的具体描述第一个的具体描述第一个的具体描述第一个的具体描述第一个的具体描述第一个的具体描述第一个的具体描述第一个的具体描述第一个的具体描述第一个的具体描述第一个的具体描述第一个的具体描述第一个的具体描述第一个的具体描述第一个的具体描述第一个的具体描述第一个的具体描述第一个的具体描述第一个
     * brand : 品牌第一个
     * id : 2312132
     * sn : 型号1
     * money : 1500元
     */

    @Expose
    @SerializedName("title")
    public String title;
    @Expose
    @SerializedName("pic")
    public List<String> pic;
    /**
     * Reuses the nested Owner type declared inside TaskDescBean, so any change there also changes
     * the JSON shape this listing accepts.
     */
    @Expose
    @SerializedName("owner")
    public TaskDescBean.Owner owner;
    @Expose
    @SerializedName("createAt")
    public String createAt;
    @Expose
    @SerializedName("detail")
    public String detail;
    @Expose
    @SerializedName("brand")
    public String brand;
    @Expose
    @SerializedName("id")
    public String id;
    @Expose
    @SerializedName("sn")
    public String sn;
    @Expose
    @SerializedName("money")
    public String money;
}
