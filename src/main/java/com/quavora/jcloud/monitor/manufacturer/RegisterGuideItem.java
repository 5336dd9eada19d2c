/*
 * List row that asks the user to register. It carries no data.
 */
package com.quavora.jcloud.monitor.manufacturer;

public class RegisterGuideItem implements ManufacturerItem {

    public RegisterGuideItem() {

    }
}
