/*
 * Represents one task as Gson maps it from JSON. It holds text fields, image names, a hot counter,
 * a worker list, alarms, and nested owner, dealer and cnc objects.
 */
package com.quavora.jcloud.common.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class TaskBean {

    /**
     * id : 1234567
     * status : 2
     * title : 加工销--无锡
     * detail : 车床加工
     * tag : #加工# #维修# 区域：德州市 很累
     * time : 2018-08-19 12:10
     * hot : 0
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
    /**
     * Owner and dealer reuse the nested types from TaskDescBean, so this task and the detailed
     * task share those shapes.
     */
    @Expose
    @SerializedName("owner")
    public TaskDescBean.Owner owner;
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
    @SerializedName("typePic")
    public String typePic;
    @Expose
    @SerializedName("pic")
    public List<String> pic;
    /**
     * Here hot is an int, while TaskDescBean binds the same key as a String. A non-numeric value
     * therefore makes Gson's parse of this class fail.
     */
    @Expose
    @SerializedName("hot")
    public int hot;
    /**
     * The worker field is declared as an ArrayList, which Gson instantiates directly. A missing
     * worker or alarm key leaves the field null rather than empty.
     */
    @Expose
    @SerializedName("worker")
    public ArrayList<ContactBean> worker;
    @Expose
    @SerializedName("alarm")
    public List<AlarmBean> alarm;
    @Expose
    @SerializedName("dealer")
    public TaskDescBean.Dealer dealer;
    @Expose
    @SerializedName("cnc")
    public RepairCNCBean cnc;


}
