/*
 * Host contract: machine fragments cast their context to it for the machine id, type and mode, and
 * for paging.
 */
package com.quavora.jcloud.monitor.machine;

public interface MachineInfoProvider {

    String getMachineId();

    void showPage(int page);

    String getMachineType();

    boolean isManufacturerMode();

    void refreshContent();
}
