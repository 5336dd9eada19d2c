/*
 * One information post as Gson maps it from JSON: text fields, tag and pic lists, an owner typed
 * as TaskDescBean.Owner, an attended flag and LeaveMsgBean replies.
 */
package com.quavora.jcloud.common.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class InfoResBean {

    @SerializedName("id")
    @Expose
    public String id;

    @SerializedName("title")
    @Expose
    public String title;

    @SerializedName("detail")
    @Expose
    public String detail;

    @SerializedName("tag")
    @Expose
    public List<String> tag;

    @SerializedName("pic")
    @Expose
    public List<String> pic;

    @SerializedName("level")
    @Expose
    public String level;

    @SerializedName("msg")
    @Expose
    public String msg;

    /**
     * Reuses TaskDescBean.Owner, the same owner type OutsideProcessBean uses.
     */
    @SerializedName("owner")
    @Expose
    public TaskDescBean.Owner owner;

    /**
     * Gson binds the field directly, so the key must be exactly "isAttended"; it reads false when
     * absent.
     */
    @SerializedName("isAttended")
    @Expose
    public boolean isAttended;

    @SerializedName("msgs")
    @Expose
    public List<LeaveMsgBean> msgs;

    @SerializedName("createAt")
    @Expose
    public String createAt;

}
