/*
 * One encyclopedia entry as Gson maps it from JSON, with identifying text fields, a url and a
 * favored flag.
 */
package com.quavora.jcloud.common.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EncyclopediaBean {

    @SerializedName("id")
    @Expose
    public String id;

    @SerializedName("title")
    @Expose
    public String title;

    @SerializedName("kind")
    @Expose
    public String kind;

    @SerializedName("usage")
    @Expose
    public String usage;

    /**
     * The JSON key "sys" fills the field named system.
     */
    @SerializedName("sys")
    @Expose
    public String system;

    @SerializedName("url")
    @Expose
    public String url;

    /**
     * Reads false when the key is absent.
     */
    @SerializedName("favored")
    @Expose
    public boolean favored;

}
