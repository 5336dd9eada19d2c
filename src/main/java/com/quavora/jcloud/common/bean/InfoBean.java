/*
 * Carries a single msg string read from the JSON key "msg".
 */
package com.quavora.jcloud.common.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class InfoBean {
    @SerializedName("msg")
    @Expose
    public String msg;
}
