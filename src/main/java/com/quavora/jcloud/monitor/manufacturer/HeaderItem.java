/*
 * List row that carries the title of a section heading.
 */
package com.quavora.jcloud.monitor.manufacturer;

public class HeaderItem implements ManufacturerItem {

    public String title;

    public HeaderItem(String title) {
        this.title = title;
    }
}
