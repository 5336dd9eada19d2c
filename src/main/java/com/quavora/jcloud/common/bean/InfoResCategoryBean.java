/*
 * A category with a name and icon, plus an isSelected flag.
 */
package com.quavora.jcloud.common.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class InfoResCategoryBean {
    @SerializedName("name")
    @Expose
    public String name;
    @SerializedName("icon")
    @Expose
    public String icon;
    public boolean isSelected = false;

}
