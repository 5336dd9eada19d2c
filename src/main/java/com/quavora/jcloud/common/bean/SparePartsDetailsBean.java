/*
 * Carries the detail view of one spare part: its owner, a link, an amount, an attended flag and a
 * thread of LeaveMsgBean messages. Gson maps each of these from its matching JSON key.
 */
package com.quavora.jcloud.common.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SparePartsDetailsBean {

    /**
     * id : 1213213
     * msg : 问价:我想咨询一下，这个备件要多少钱啊，我想咨询一下，这个备件要多少钱啊，我想咨询一下，这个备件要多少钱啊我想咨询一下，这个备件要多少钱啊
     * url : https://www.baidu.com/
     * amount : 500
     * isAttended : false
     * msgs : [{"id":"32131","msg":"留言我想咨询一下，这个备件要多少钱啊，我想咨询一下，这个备件要多少钱啊我想咨询一下，这个备件要多少钱啊","time":"2018-5-15 15:32"}]
     */

    @Expose
    @SerializedName("id")
    public String id;
    @Expose
    @SerializedName("owner")
    public TaskDescBean.Owner owner;
    @Expose
    @SerializedName("msg")
    public String msg;
    @Expose
    @SerializedName("url")
    public String url;
    /**
     * Because amount is a primitive, it stays 0 when the key is absent, and isAttended likewise
     * stays false. An absent key therefore looks the same as an explicit zero or false.
     */
    @Expose
    @SerializedName("amount")
    public int amount;
    @Expose
    @SerializedName("isAttended")
    public boolean isAttended;
    @Expose
    @SerializedName("msgs")
    public List<LeaveMsgBean> msgs;

}
