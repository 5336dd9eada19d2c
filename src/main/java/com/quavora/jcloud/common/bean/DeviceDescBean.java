/*
 * Maps a device detail response. It holds an info block of strings, a count block, a list of
 * maintenance records, and three warning charts. Gson fills each from its own key. A missing key
 * leaves the field null, or 0 for the int counters in Count.
 */
package com.quavora.jcloud.common.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 描述：
 * - 设备详细信息
 */
public class DeviceDescBean {
    public static class Info {
        /**
         * Every field is a string, including numeric ones such as cutSize and maxAxisSpeed.
         */
        @SerializedName("id")
        @Expose
        public String id;
        @SerializedName("madeSN")
        @Expose
        public String madeSN;
        @SerializedName("deliveryTime")
        @Expose
        public String deliveryTime;
        @SerializedName("owner")
        @Expose
        public String owner;

        /**
         * These JSON keys start with a capital letter ("CncType", "CncVersion", "CncSpindleNum",
         * "ServoAxis"), and the names must match exactly.
         */
        @SerializedName("CncType")
        @Expose
        public String cncType;

        @SerializedName("CncVersion")
        @Expose
        public String cncVersion;

        @SerializedName("CncSpindleNum")
        @Expose
        public String cncSpindleNum;

        @SerializedName("cutSize")
        @Expose
        public String cutSize;

        @SerializedName("maxAxisSpeed")
        @Expose
        public String maxAxisSpeed;

        @SerializedName("ServoAxis")
        @Expose
        public String servoAxis;

        @SerializedName("tools")
        @Expose
        public String tools;
    }

    public static class Count {
        @SerializedName("maintainNum")
        @Expose
        public String maintainNum; // 维修次数
        /**
         * The count fields are ints and default to 0 when absent. maintainNum is a string.
         */
        @SerializedName("countBootTime")
        @Expose
        public int countBootTime;
        @SerializedName("countProcessTime")
        @Expose
        public int countProcessTime;
    }

    public static class MaintenanceRecord {
        /**
         * One maintenance entry with time, status and id.
         */
        @SerializedName("time")
        @Expose
        public String time;
        @SerializedName("status")
        @Expose
        public String status;
        @SerializedName("id")
        @Expose
        public String id;
    }

    public static class WarnMonth {
        /**
         * String labels on x and integer values on y.
         */
        @SerializedName("x")
        @Expose
        public List<String> x;
        @SerializedName("y")
        @Expose
        public List<Integer> y;
    }

    public static class WarnDuration {
        /**
         * This is the reverse of WarnMonth: integers on x and strings on y. WarnTimes uses the
         * same layout.
         */
        @SerializedName("x")
        @Expose
        public List<Integer> x;
        @SerializedName("y")
        @Expose
        public List<String> y;

    }

    public static class WarnTimes {
        @SerializedName("x")
        @Expose
        public List<Integer> x;
        @SerializedName("y")
        @Expose
        public List<String> y;
    }

    @SerializedName("info")
    @Expose
    public Info info;

    @SerializedName("count")
    @Expose
    public Count count;

    @SerializedName("maintenanceRecord")
    @Expose
    public List<MaintenanceRecord> maintenanceRecord;

    /**
     * The JSON key is "warnmonth" in lowercase. The same holds for warnduration and warntimes.
     */
    @SerializedName("warnmonth")
    @Expose
    public WarnMonth warnMonth;


    @SerializedName("warnduration")
    @Expose
    public WarnDuration warnDuration;

    @SerializedName("warntimes")
    @Expose
    public WarnTimes warnTimes;

}
