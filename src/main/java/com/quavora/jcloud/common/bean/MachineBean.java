/*
 * One machine as Gson maps it from JSON, with equality defined by id alone, so List.contains,
 * indexOf and hash-based sets treat beans with the same id as the same machine.
 */
package com.quavora.jcloud.common.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 设备信息的model
 */
public class MachineBean {

    @SerializedName("id")
    @Expose
    public String id;

    @SerializedName("monMAC")
    @Expose
    public String monMAC;

    @SerializedName("name")
    @Expose
    public String name;

    @SerializedName("factoryId")
    @Expose
    public String factoryId;

    @SerializedName("factoryName")
    @Expose
    public String factoryName;

    @SerializedName("state")
    @Expose
    public int state;

    @SerializedName("coord")
    @Expose
    public CoordBean coord;

    @SerializedName("camera")
    @Expose
    public int camera;

    @SerializedName("cover")
    @Expose
    public String cover;

    @SerializedName("cncVersion")
    @Expose
    public String cncVersion;//品牌类型

    //用来判断是否为同一台机器
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;//如果地址指向相同，一定返回true
        // Because classes must match exactly, an instance of a subclass never equals a
        // MachineBean.
        if (o == null || getClass() != o.getClass()) return false;

        MachineBean that = (MachineBean) o;

        // Only id is compared: two beans with equal ids are equal even if state or coord differ,
        // and two beans whose ids are both null are equal too.
        return id != null ? id.equals(that.id) : that.id == null;

    }

    /**
     * Hashes id alone to stay consistent with equals; a null id hashes to 0.
     */
    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }
}
