/*
 * Holds one machine's diagnosis snapshot as Gson maps it from JSON: identity and state, nested
 * axis, coor, prog and alarm data, plus tool, camera and fault values. Each field is bound to its
 * JSON key through @SerializedName, so renaming a field is harmless but changing a key string
 * breaks parsing.
 */
package com.quavora.jcloud.common.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class DiagnoseBean {
    @SerializedName("id")
    @Expose
    public String id;

    @SerializedName("name")
    @Expose
    public String name;

    @SerializedName("typePic")
    @Expose
    public String typePic;

    @SerializedName("state")
    @Expose
    public int state;

    @SerializedName("states")
    @Expose
    public List<StateBean> states;

    @SerializedName("axis")
    @Expose
    public AxisBean axis;

    @SerializedName("coor")
    @Expose
    public List<CoorBean> coor;

    @SerializedName("prog")
    @Expose
    public ProgBean prog;

    @SerializedName("tool")
    @Expose
    public String tool;

    /**
     * The JSON key is the singular "alarm" while the field is alarms; a missing key leaves it
     * null, not empty.
     */
    @SerializedName("alarm")
    @Expose
    public ArrayList<AlarmBean> alarms;

    @Deprecated
    @SerializedName("fix")
    @Expose
    public String fix;

    @SerializedName("camera")
    @Expose
    public int camera;

    @SerializedName("fault")
    @Expose
    public String fault;

    /**
     * Prints only alarms, id, name, typePic and state; null values print as "null" and every other
     * field is left out.
     */
    @Override
    public String toString() {
        return "DiagnoseBean{" +
                "alarms=" + alarms +
                ", id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", typePic='" + typePic + '\'' +
                ", state=" + state +
                '}';
    }
}
