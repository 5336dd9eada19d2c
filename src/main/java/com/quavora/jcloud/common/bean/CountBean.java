/*
 * Maps a statistics response. The "index" key goes into a StatisticalBean, "cnc" goes into a list
 * of CNCBean, and five optional sections a to e hold the chart data. Each section is built from
 * nested static classes that Gson fills by key: row lists, bar or line series of string values,
 * and pie slices. A section whose key is missing stays null. Most values are strings, except the
 * float rates in AListCore and the int number in CBar. Those default to 0 when absent.
 */
package com.quavora.jcloud.common.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 描述：
 * - 统计视图
 */

public class CountBean {

    /*
    统计数据
     */
    @SerializedName("index")
    @Expose
    public StatisticalBean statistical;

    /*
    单台机床信息
     */
    @SerializedName("cnc")
    @Expose
    public List<CNCBean> cnc;

    /*
     机床状态
     */
    public static class AListCore {
        /**
         * A row of section a, keyed by time. Each state has a string count and a float rate.
         */
        @SerializedName("time")
        @Expose
        public String time;
        @SerializedName("run")
        @Expose
        public String run;
        @SerializedName("runRate")
        @Expose
        public float runRate;
        @SerializedName("off")
        @Expose
        public String off;
        @SerializedName("offRate")
        @Expose
        public float offRate;
        @SerializedName("free")
        @Expose
        public String free;
        @SerializedName("freeRate")
        @Expose
        public float freeRate;
        /**
         * bootRate has no string count field to go with it, unlike the other states.
         */
        @SerializedName("bootRate")
        @Expose
        public float bootRate;
        @SerializedName("fault")
        @Expose
        public String fault;
        @SerializedName("faultRate")
        @Expose
        public float faultRate;
    }

    public static class ABarY {
        /**
         * Each state is a separate string series. Together they make the y data of ABar.
         */
        @SerializedName("bootRate")
        @Expose
        public List<String> bootRate;
        @SerializedName("free")
        @Expose
        public List<String> free;
        @SerializedName("off")
        @Expose
        public List<String> off;
        @SerializedName("run")
        @Expose
        public List<String> run;
        @SerializedName("fault")
        @Expose
        public List<String> fault;
    }

    public static class ABar {
        /**
         * x holds the category labels, and y holds the state series plotted against them.
         */
        @SerializedName("x")
        @Expose
        public List<String> x;
        @SerializedName("y")
        @Expose
        public ABarY y;
    }

    public static class APieCore {
        /**
         * One pie slice. Name, value and rate are all strings.
         */
        @SerializedName("name")
        @Expose
        public String name;
        @SerializedName("value")
        @Expose
        public String value;
        @SerializedName("rate")
        @Expose
        public String rate;
    }

    public static class APie {
        /**
         * Two separate pie data sets, each a list of slices.
         */
        @SerializedName("data1")
        @Expose
        public List<APieCore> data1;
        @SerializedName("data2")
        @Expose
        public List<APieCore> data2;
    }

    public static class A {
        /**
         * Section a bundles the rows, the bar chart and the pie chart.
         */
        @SerializedName("list")
        @Expose
        public List<AListCore> list;
        @SerializedName("bar")
        @Expose
        public ABar bar;
        @SerializedName("pie")
        @Expose
        public APie pie;
    }

    @SerializedName("a") // 机床状态统计
    @Expose
    public A a;

    /*
    产量统计
     */
    public static class BListCore {
        /**
         * A row of section b with time, quantity, average quantity, cut time and cut time per
         * quantity.
         */
        @SerializedName("time")
        @Expose
        public String time;
        @SerializedName("quantity")
        @Expose
        public String quantity;
        @SerializedName("avgQuantity")
        @Expose
        public String avgQuantity;
        @SerializedName("cutTime")
        @Expose
        public String cutTime;
        @SerializedName("cutTimePerQuantity")
        @Expose
        public String cutTimePerQuantity;
    }

    public static class BBarY {
        /**
         * The three y series used by the production bar chart.
         */
        @SerializedName("quantityList")
        @Expose
        public List<String> quantityList;
        @SerializedName("avgQuantity")
        @Expose
        public List<String> avgQuantity;
        @SerializedName("cutTimeList")
        @Expose
        public List<String> cutTimeList;
    }

    public static class BBar {
        @SerializedName("x")
        @Expose
        public List<String> x;
        @SerializedName("y")
        @Expose
        public BBarY y;
    }

    public static class B {
        /**
         * Section b has a row list and a bar chart, but no pie.
         */
        @SerializedName("list")
        @Expose
        public List<BListCore> list;
        @SerializedName("bar")
        @Expose
        public BBar bar;
    }

    @SerializedName("b") // 产量统计
    @Expose
    public B b;

    /*
    警报分析
     */
    public static class CBar {
        /**
         * One bar entry. number is an int, so a missing key reads as 0.
         */
        @SerializedName("id")
        @Expose
        public String id;
        @SerializedName("name")
        @Expose
        public String name;
        @SerializedName("number")
        @Expose
        public int number;
    }

    public static class CLine {
        /**
         * x and y are parallel string lists.
         */
        @SerializedName("x")
        @Expose
        public List<String> x;
        @SerializedName("y")
        @Expose
        public List<String> y;
    }

    public static class C {
        /**
         * bar1 and bar2 share the CBar type. line, warntimes and warnduration all share CLine.
         */
        @SerializedName("line")
        @Expose
        public CLine line;
        @SerializedName("bar1")
        @Expose
        public List<CBar> bar1;
        @SerializedName("bar2")
        @Expose
        public List<CBar> bar2;

        @SerializedName("warntimes")
        @Expose
        public CLine warntimes;

        /**
         * The JSON key is all lowercase, while the field uses camel case.
         */
        @SerializedName("warnduration")
        @Expose
        public CLine warnDuration;
    }

    @SerializedName("c") // 警报分析
    @Expose
    public C c;


    public static class DLine1 {
        /**
         * x plus three series: max, avg and common.
         */
        @SerializedName("x")
        @Expose
        public List<String> x;
        @SerializedName("max")
        @Expose
        public List<String> max;
        @SerializedName("avg")
        @Expose
        public List<String> avg;
        @SerializedName("common")
        @Expose
        public List<String> common;
    }

    public static class DLine2 {
        /**
         * Here max is one string, not a series as in DLine1, and sits next to a plain x/y pair.
         */
        @SerializedName("max")
        @Expose
        public String max;
        @SerializedName("x")
        @Expose
        public List<String> x;
        @SerializedName("y")
        @Expose
        public List<String> y;
    }

    public static class D {
        /**
         * Section d holds two line charts with different shapes.
         */
        @SerializedName("line1")
        @Expose
        public DLine1 line1;
        @SerializedName("line2")
        @Expose
        public DLine2 line2;
    }

    @SerializedName("d") // 折线图
    @Expose
    public D d;

    /*
    转速信息
     */

    public static class ELine {
        /**
         * One type for both line3 and line4. It carries x, y, speed, tor and temp series and a
         * single max string. Any of these can be null if the response leaves it out.
         */
        @SerializedName("x")
        @Expose
        public List<String> x;
        @SerializedName("y")
        @Expose
        public List<String> y;
        @SerializedName("speed")
        @Expose
        public List<String> speed;
        @SerializedName("tor")
        @Expose
        public List<String> tor;
        @SerializedName("temp")
        @Expose
        public List<String> temp;
        @SerializedName("max")
        @Expose
        public String max;
    }

    public static class E {
        @SerializedName("line3")
        @Expose
        public ELine line3;
        @SerializedName("line4")
        @Expose
        public ELine line4;
    }

    /**
     * The speed section.
     */
    @SerializedName("e") // 转速信息
    @Expose
    public E e;
}
