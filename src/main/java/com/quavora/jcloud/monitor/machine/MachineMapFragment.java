/*
 * Uses the group map for one machine: the host supplies the machine id, outsourced is always true,
 * and a tapped machine asks the host to refreshContent.
 */
package com.quavora.jcloud.monitor.machine;

import com.quavora.jcloud.common.bean.CNCBean;
import com.quavora.jcloud.monitor.group.GroupMapFragment;

public class MachineMapFragment extends GroupMapFragment {

    @Override
    protected boolean isOutsourced() {
        return true;
    }

    @Override
    protected String getGroupId() {
        return ((MachineInfoProvider)getContext()).getMachineId();
    }

    @Override
    protected void openMachineMonitor(CNCBean item) {
        ((MachineInfoProvider)getContext()).refreshContent();
    }
}
