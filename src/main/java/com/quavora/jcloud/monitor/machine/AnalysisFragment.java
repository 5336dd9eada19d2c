/*
 * Adapts the group analysis screen to one machine: the host, cast to MachineInfoProvider, supplies
 * machine id and name, device selection is off, and read-only follows manufacturer mode.
 */
package com.quavora.jcloud.monitor.machine;

public class AnalysisFragment extends com.quavora.jcloud.monitor.group.AnalysisFragment {

    @Override
    public void refreshData() {

    }

    @Override
    protected boolean canSelectDevices() {
        return false;
    }

    @Override
    protected boolean isReadOnly() {
        return ((MachineInfoProvider)getContext()).isManufacturerMode();
    }

    @Override
    protected String getGroupId() {
        return ((MachineInfoProvider)getActivity()).getMachineId();
    }

    @Override
    protected String getGroupName() {
        return ((MachineInfoProvider)getActivity()).getMachineType();
    }
}
