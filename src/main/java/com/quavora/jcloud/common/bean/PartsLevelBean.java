/*
 * One node of a parts level tree as Gson reads it from JSON.
 */
package com.quavora.jcloud.common.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

//注意 通信中icon指的是coverurl图片，不是字体图标，请不要更改
public class PartsLevelBean {

    @SerializedName("name")
    @Expose
    public String name;

    @SerializedName("icon")
    @Expose
    public String icon;

    @SerializedName("field")
    @Expose
    public String field;

    /**
     * The JSON key "child" fills childs, and each child is another PartsLevelBean, so the tree
     * nests to any depth; a leaf's childs is null when the key is missing.
     */
    @SerializedName("child")
    @Expose
    public List<PartsLevelBean> childs;

}
