/*
 * Holds a wallet snapshot: the balance and a list of recent WalletRecordBean entries. The balance
 * is kept as text, so it must be parsed before any arithmetic.
 */
package com.quavora.jcloud.common.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WalletBean {

    /**
     * balance : 25.5
     * recent : [{"time":"2018-03-28 12:09","result":"成功","money":"22.5","usage":"用户充值"},{"time":"2018-03-28 12:09","result":"成功","money":"14","usage":"用户充值"},{"time":"2018-03-28 12:09","result":"成功","money":"153","usage":"用户充值"}]
     */

    @Expose
    @SerializedName("balance")
    public String balance;
    /**
     * The recent list is null rather than empty when its key is absent, so callers should
     * null-check it before iterating.
     */
    @Expose
    @SerializedName("recent")
    public List<WalletRecordBean> recent;
}
