/*
 * Reuses the statistics screen for a single machine. Permission comes from manufacturer mode,
 * requests go to the facility endpoint with the cnc share type, and the host id is the machine id
 * from a hosting MachineInfoProvider.
 */
package com.quavora.jcloud.monitor.count;

import com.quavora.jcloud.monitor.machine.MachineInfoProvider;

public class CountMachineFragment extends CountGroupFragment {
    @Override
    protected boolean isPermitted() {
        return ((MachineInfoProvider) getContext()).isManufacturerMode();
    }

    @Override
    protected boolean isGroupMode() {
        return false;
    }

    @Override
    protected String getHostId() {
        return ((MachineInfoProvider) getActivity()).getMachineId();
    }
}
