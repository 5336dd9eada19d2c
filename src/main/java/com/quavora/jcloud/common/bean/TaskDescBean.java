/*
 * Models a task in full detail as Gson reads it. It has the base task fields plus a rating, a
 * report, bids, workers and alarms. It also declares the nested Owner, Dealer, Report and Bid
 * types, and other beans such as TaskBean and SparePartsBean reuse Owner and Dealer, so their
 * shape is shared. Owner, Dealer and Bid extend ContactBean and carry whatever fields it declares,
 * with Owner adding contactId and Bid adding days. An absent object or list key leaves its field
 * null.
 */
package com.quavora.jcloud.common.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务大厅/我的任务；维修上报响应。
 */
public class TaskDescBean {

    /**
     * id : 1234567
     * status : 2
     * title : 加工销--无锡
     * star : {"meno":"","speed":0,"tech":0,"fixed":false,"method":"99"}
     * detail : 车床加工
     * tag : 区域：德州市[#加工# #维修#] 显示紧急程度：很急
     * time : 2018-08-19 12:10
     * report : {"title":"无锡机床故障","detail":"主轴高速旋转瞬间无法驱动","phenomenon":"主轴突然停转上报","reason":"信号参数出错","method":"重新编程排查问题，参数输入错误","change":"刀库","finish":"处理完成","parts":"7900 维修","reality":"高速旋转起驱动异常","warranty":"3个月","cooperate":99,"fee":12,"pic":["upload_1.jpg","upload_2.jpg"],"prestige":3}
     * hot : 0
     * isBid : false
     * alarm : [{"lvl":1,"time":"2017-06-29 07:28:00","msg":"主轴故障"},{"lvl":2,"time":"2017-06-29 07:28:00","msg":"你发的大幅度"},{"lvl":1,"time":"2017-06-29 07:28:00","msg":"三抵达富商大贾"}]
     * reason : 昨天非常
     * comment : 我反对发的
     * finishReq : 我反对发的个点个点
     * workertime : 竟全是
     */

    @Expose
    @SerializedName("id")
    public String id;
    @Expose
    @SerializedName("status")
    public int status;
    @Expose
    @SerializedName("title")
    public String title;
    @Expose
    @SerializedName("star")
    public StarBean star;
    @Expose
    @SerializedName("owner")
    public Owner owner;
    @Expose
    @SerializedName("dealer")
    public Dealer dealer;
    @Expose
    @SerializedName("detail")
    public String detail;
    @Expose
    @SerializedName("tag")
    public String tag;
    @Expose
    @SerializedName("time")
    public String time;
    @Expose
    @SerializedName("pic")
    public List<String> pic;
    @Expose
    @SerializedName("report")
    public Report report;
    /**
     * Here hot is kept as text, whereas TaskBean reads the same key as an int.
     */
    @Expose
    @SerializedName("hot")
    public String hot;
    /**
     * isBid stays false when the key is missing, the same as an explicit false.
     */
    @Expose
    @SerializedName("isBid")
    public boolean isBid;
    @Expose
    @SerializedName("cnc")
    public RepairCNCBean cnc;
    @Expose
    @SerializedName("reason")
    public String reason;
    @Expose
    @SerializedName("comment")
    public String comment;
    @Expose
    @SerializedName("finishReq")
    public String finishReq;
    @Expose
    @SerializedName("workertime")
    public String workerTime;
    @Expose
    @SerializedName("worker")
    public ArrayList<ContactBean> worker;
    /**
     * Each bid entry is parsed as a Bid, which means the ContactBean fields plus days.
     */
    @Expose
    @SerializedName("bid")
    public List<Bid> bid;
    @Expose
    @SerializedName("alarm")
    public List<AlarmBean> alarm;


    /**
     * Adds contactId on top of the inherited ContactBean fields. Gson also reads superclass
     * fields, so one JSON object fills both levels.
     */
    public static class Owner extends ContactBean{
        @Expose
        @SerializedName("contactId")
        public String contactId;
    }

    /**
     * Adds no fields; it is a separate type that takes every field from ContactBean.
     */
    public static class Dealer extends ContactBean{
    }

    /**
     * Binds the nested report object. It is mostly text fields, plus a list of image names and the
     * integers cooperate, fee and prestige, which read 0 when absent.
     */
    public static class Report {
        /**
         * title : 无锡机床故障
         * detail : 主轴高速旋转瞬间无法驱动
         * phenomenon : 主轴突然停转上报
         * reason : 信号参数出错
         * method : 重新编程排查问题，参数输入错误
         * change: 刀库
         * finish: 处理完成
         * parts : 7900 维修
         * warranty : 3个月
         * cooperate : 99
         * fee : 12
         * pic : ["upload_1.jpg","upload_2.jpg"]
         * prestige : 3
         */

        @Expose
        @SerializedName("title")
        public String title;
        @Expose
        @SerializedName("detail")
        public String detail;
        @Expose
        @SerializedName("phenomenon")
        public String phenomenon;
        @Expose
        @SerializedName("reason")
        public String reason;
        @Expose
        @SerializedName("method")
        public String method;
        @Expose
        @SerializedName("change")
        public String change;
        @Expose
        @SerializedName("finish")
        public String finish;
        @Expose
        @SerializedName("parts")
        public String parts;
        @Expose
        @SerializedName("free")
        public String free;
        @Expose
        @SerializedName("warranty")
        public String warranty;
        @Expose
        @SerializedName("cooperate")
        public int cooperate;
        @Expose
        @SerializedName("fee")
        public int fee;
        @Expose
        @SerializedName("pic")
        public List<String> pic;
        @Expose
        @SerializedName("prestige")
        public int prestige;
    }

    /**
     * Adds days as an int to the ContactBean fields. A missing days key leaves 0, which cannot be
     * told apart from an explicit 0.
     */
    public static class Bid extends ContactBean{
        /**
         * id : 10011
         * openId : test
         * tag : ["加工","维修"]
         * address : {"pro":"河南省","city":"郑州市","dis":"管城回族区","detail":"郑州市~填写"}
         * days : 3
         */

        @Expose
        @SerializedName("days")
        public int days;
    }


}
