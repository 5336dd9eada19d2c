/*
 * Holds a program name and its cycTime as a long, which reads 0 when absent.
 */
package com.quavora.jcloud.common.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

//状态图的工件， 信息
public class ProgBean {

    @SerializedName("name")
    @Expose
    public String name;

    @SerializedName("cycTime")
    @Expose
    public long cycTime;

}
