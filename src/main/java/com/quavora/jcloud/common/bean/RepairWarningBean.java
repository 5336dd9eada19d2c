/*
 * Holds an id with lastMaintain and countBoot values, both kept as the Strings received.
 */
package com.quavora.jcloud.common.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RepairWarningBean {

    @SerializedName("id")
    @Expose
    public String id;

    @SerializedName("lastMaintain")
    @Expose
    public String lastMaintain;

    @SerializedName("countBoot")
    @Expose
    public String countBoot;

}
