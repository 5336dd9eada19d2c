package com.quavora.jcloud.common.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

//设备状态地图的model
public class FacilityMapBean {

    /**
     * coord : {"x":2490,"y":31280}
     * state : 0
     * id : 0
     */

    @SerializedName("coord")
    @Expose
    public CoordBean coord;
    //设备状态
    @SerializedName("state")
    @Expose
    public String state;
    //设备ID
    @SerializedName("id")
    @Expose
    public String id;


}
