package com.quavora.jcloud.common.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 描述：
 * - 轮播图信息
 */
public class BannerBean {
    /*
    链接地址
     */
    @SerializedName("url")
    @Expose
    public String url;

    /*
    封面地址
     */
    @SerializedName("cover")
    @Expose
    public String cover;
}
