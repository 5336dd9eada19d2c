/*
 * Reuses the company task list for the requesting user: tasks open in UserTaskDescActivity, the
 * bid tab is on, and the refresh and reload hooks open the diagnose screen and the repair
 * application form with a null id.
 */
package com.quavora.jcloud.repair.user;

import android.content.Intent;

import com.quavora.jcloud.common.bean.TaskBean;
import com.quavora.jcloud.repair.company.CompanyTaskFragment;
import com.quavora.jcloud.repair.diagnose.ApplyRepairFormActivity;
import com.quavora.jcloud.repair.diagnose.DiagnoseActivity;

public class UserTaskFragment extends CompanyTaskFragment {

    @Override
    public void openTask(TaskBean taskBean) {
        UserTaskDescActivity.start(getActivity(), taskBean.id);
    }

    @Override
    protected boolean hasBidTab() {
        return true;
    }

    @Override
    protected void onTaskRefresh() {
        startActivity(new Intent(getContext(), DiagnoseActivity.class));
    }

    @Override
    protected void onTaskReload() {
        ApplyRepairFormActivity.startByCncId(getActivity(), null);
    }
}
