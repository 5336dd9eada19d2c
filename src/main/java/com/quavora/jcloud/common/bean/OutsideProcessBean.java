/*
 * One OutsideProcess record as Gson maps it from JSON: descriptive text, pic and tag lists, money
 * and delivery values, owner and dealer records typed from TaskDescBean, a group, and bidding
 * state with a list of Bid entries. The nested Group and Bid classes are bound the same way
 * through their own @SerializedName keys.
 */
package com.quavora.jcloud.common.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OutsideProcessBean {
    @SerializedName("id")
    @Expose
    public String id;

    @SerializedName("title")
    @Expose
    public String title;

    @SerializedName("pic")
    @Expose
    public List<String> pic;

    @SerializedName("money")
    @Expose
    public String money;

    @SerializedName("moneyNum")
    @Expose
    public String moneyNum;

    @SerializedName("delivery")
    @Expose
    public String delivery;

    @SerializedName("isHurry")
    @Expose
    public boolean isHurry;

    @SerializedName("createAt")
    @Expose
    public String createAt;

    @SerializedName("tag")
    @Expose
    public List<String> tag;

    @SerializedName("detail")
    @Expose
    public String detail;

    @SerializedName("status")
    @Expose
    public String status;

    @SerializedName("timePercent")
    @Expose
    public String timePercent;

    @SerializedName("owner")
    @Expose
    public TaskDescBean.Owner owner;

    @SerializedName("isAttended")
    @Expose
    public boolean isAttended;

    /**
     * bidFinish holds the value as a String, while bidFinishTimestamp below is a long that stays 0
     * when its key is absent.
     */
    @SerializedName("bidFinish")
    @Expose
    public String bidFinish;

    @SerializedName("bidFinishTimestamp")
    @Expose
    public long bidFinishTimestamp;

    @SerializedName("hot")
    @Expose
    public int hot;

    @SerializedName("isBid")
    @Expose
    public boolean isBid;

    /**
     * Each Bid carries its own money, msg, createAt, deposit and winner flag; the list is null,
     * not empty, when the key is missing.
     */
    @SerializedName("bid")
    @Expose
    public List<Bid> bid;

    @SerializedName("deliveryString")
    @Expose
    public String deliveryString;

    @SerializedName("amount")
    @Expose
    public String amount;

    @SerializedName("send")
    @Expose
    public boolean send;

    /**
     * dealer reuses TaskDescBean.Dealer, just as owner reuses TaskDescBean.Owner.
     */
    @SerializedName("dealer")
    @Expose
    public TaskDescBean.Dealer dealer;

    @SerializedName("deliveryFinal")
    @Expose
    public String deliveryFinal;

    @SerializedName("amountFinal")
    @Expose
    public String amountFinal;

    @SerializedName("amountPercent")
    @Expose
    public String amountPercent;

    @SerializedName("group")
    @Expose
    public Group group;

    /**
     * Identifies the group by id and name only.
     */
    public static class Group {
        @SerializedName("id")
        @Expose
        public String id;

        @SerializedName("name")
        @Expose
        public String name;
    }

    public static class Bid {
        @SerializedName("id")
        @Expose
        public String id;

        @SerializedName("name")
        @Expose
        public String name;

        @SerializedName("money")
        @Expose
        public String money;

        @SerializedName("msg")
        @Expose
        public String msg;

        @SerializedName("createAt")
        @Expose
        public String createAt;

        @SerializedName("deposit")
        @Expose
        public String deposit;

        /**
         * Reads false when the key is absent.
         */
        @SerializedName("winner")
        @Expose
        public boolean winner;
    }
}
