/*
 * Holds counters in a fixed two-level tree. It has four sections (info, needs, parts, outsource),
 * and each is an ItemBean with publish, bid and msg entries. Each of those entries is a CountBean
 * holding a total and a process count. Gson builds the whole tree from the nested JSON objects.
 */
package com.quavora.jcloud.common.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 资源任务
 */

public class TaskResourcesBean {




    /**
     * info : {"publish":{"total":10,"process":5},"bid":{"total":20,"process":8},"msg":{"total":5,"process":2}}
     * needs : {"publish":{"total":0,"process":0},"bid":{"total":16,"process":9},"msg":{"total":15,"process":8}}
     * parts : {"publish":{"total":0,"process":0},"bid":{"total":0,"process":0},"msg":{"total":0,"process":0}}
     * outsource : {"publish":{"total":0,"process":0},"bid":{"total":8,"process":2},"msg":{"total":0,"process":0}}
     */

    @Expose
    @SerializedName("info")
    public ItemBean info;
    @Expose
    @SerializedName("needs")
    public ItemBean needs;
    @Expose
    @SerializedName("parts")
    public ItemBean parts;
    @Expose
    @SerializedName("outsource")
    public ItemBean outsource;

    /**
     * Any of the three entries is null when its key is missing. Reaching a count such as
     * needs.bid.process therefore needs a null check at each level.
     */
    public static class ItemBean {
        /**
         * publish : {"total":10,"process":5}
         * bid : {"total":20,"process":8}
         * msg : {"total":5,"process":2}
         */

        @Expose
        @SerializedName("publish")
        public CountBean publish;
        @Expose
        @SerializedName("bid")
        public CountBean bid;
        @Expose
        @SerializedName("msg")
        public CountBean msg;
    }

    public static class CountBean {
        /**
         * total : 10
         * process : 5
         */

        @Expose
        @SerializedName("total")
        public int total;
        /**
         * Both counts are plain ints that default to 0 when absent. Nothing here requires process
         * to stay at or below total.
         */
        @Expose
        @SerializedName("process")
        public int process;
    }
}
