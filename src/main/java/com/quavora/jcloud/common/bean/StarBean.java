/*
 * Holds the rating attached to a task through TaskDescBean.star: the meno text, two integer
 * scores, a fixed flag and a method code kept as text.
 */
package com.quavora.jcloud.common.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StarBean {
    /**
     * meno : 评价呗啊，哟！花儿
     * speed : 1
     * tech : 0
     * fixed : false
     * method : 99
     */

    @Expose
    @SerializedName("meno")
    public String meno;
    @Expose
    @SerializedName("speed")
    public int speed;
    @Expose
    @SerializedName("tech")
    public int tech;
    @Expose
    @SerializedName("fixed")
    public boolean fixed;
    @Expose
    @SerializedName("method")
    public String method;
}
