/*
 * Row model for MonthAdapter; header rows use TYPE_YEAR and carry month 0.
 */
package com.quavora.jcloud.monitor.date;

public class MonthItem {

    public int viewType;
    public int month;
    public int year;

    public MonthItem(int viewType, int month, int year) {
        this.viewType = viewType;
        this.month = month;
        this.year = year;
    }
}
