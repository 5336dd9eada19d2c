package com.quavora.jcloud.common.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Holds one wallet transaction as four strings. Because money stays text, a value such as 22.5
 * reaches the caller unconverted and must be parsed before arithmetic.
 */
public class WalletRecordBean {
    /**
     * time : 2018-03-28 12:09
     * result : 成功
     * money : 22.5
     * usage : 用户充值
     */

    @Expose
    @SerializedName("time")
    public String time;
    @Expose
    @SerializedName("result")
    public String result;
    @Expose
    @SerializedName("money")
    public String money;
    @Expose
    @SerializedName("usage")
    public String usage;
}
