/*
 * Reuses the group video screen for a single machine, sending the host's machine id as the group
 * id when requesting its video feed.
 */
package com.quavora.jcloud.monitor.machine;

import com.quavora.jcloud.api.ApiClient;

public class VideoFragment extends com.quavora.jcloud.monitor.group.VideoFragment {

    @Override
    protected String getGroupId() {
        return ((MachineInfoProvider) getContext()).getMachineId();
    }

    @Override
    public void refreshData() {
        ApiClient.getFacilityVideo(getGroupId(), requestCallback);
    }
}
