/*
 * One news item as Gson maps it from JSON: id, title, cover, source, editor and two time values,
 * all Strings.
 */
package com.quavora.jcloud.common.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NewsBean {

    @SerializedName("id")
    @Expose
    public String id;

    @SerializedName("title")
    @Expose
    public String title;

    @SerializedName("createdAt")
    @Expose
    public String createdAt;

    /**
     * The JSON key "url" fills the field named contents.
     */
    @SerializedName("url")
    @Expose
    public String contents;

    @SerializedName("cover")
    @Expose
    public String cover;

    @SerializedName("source")
    @Expose
    public String source;

    @SerializedName("editor")
    @Expose
    public String editor;

    /**
     * This key is snake_case, unlike createdAt, and must arrive exactly as "updated_at".
     */
    @SerializedName("updated_at")
    @Expose
    public String updatedAt;

}
