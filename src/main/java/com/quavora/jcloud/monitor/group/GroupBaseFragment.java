/*
 * Base class for the group tab fragments; each subclass's refreshData runs again whenever the
 * fragment is shown after being hidden.
 */
package com.quavora.jcloud.monitor.group;

import com.quavora.jcloud.BaseFragment;

public abstract class GroupBaseFragment extends BaseFragment {
    public abstract void refreshData();

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            refreshData();
        }
    }
}
