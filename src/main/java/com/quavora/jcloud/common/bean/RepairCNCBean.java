/*
 * The machine part of a repair application: id, name, version, madeSN, cutType, brand and typePic,
 * all Strings.
 */
package com.quavora.jcloud.common.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RepairCNCBean {
    @SerializedName("id")
    @Expose
    public String id;
    @SerializedName("name")
    @Expose
    public String name;
    /**
     * The JSON key here is "version", not "cncVersion" as in MachineBean.
     */
    @SerializedName("version")
    @Expose
    public String version;
    @SerializedName("madeSN")
    @Expose
    public String madeSN;
    @SerializedName("cutType")
    @Expose
    public String cutType;
    @SerializedName("brand")
    @Expose
    public String brand;
    @SerializedName("typePic")
    @Expose
    public String typePic;
}
