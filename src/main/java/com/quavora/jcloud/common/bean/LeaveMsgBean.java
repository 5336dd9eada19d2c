/*
 * One left message: the sender's ContactBean, a time, the message text and an int amount.
 */
package com.quavora.jcloud.common.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LeaveMsgBean {
    @SerializedName("userInfo")
    @Expose
    public ContactBean userInfo;

    @SerializedName("time")
    @Expose
    public String time;

    @SerializedName("msg")
    @Expose
    public String msg;

    /**
     * A missing amount key leaves 0.
     */
    @SerializedName("amount")
    @Expose
    public int amount;

}
