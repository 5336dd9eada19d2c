/*
 * Contract for one chart bar: a row label and the integer it plots.
 */
package com.quavora.jcloud.common.chart;

public interface BarItem {

    String getTitle();

    int getNumber();
}
