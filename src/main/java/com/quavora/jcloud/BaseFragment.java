/*
 * Fragment base that lets subclasses test whether the fragment is detached, being removed, or past
 * onDestroyView.
 */
package com.quavora.jcloud;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * 界面检查类，包括DetachedOrDestroyed.
 */
public class BaseFragment extends Fragment {

    private boolean viewDestroyed;

    protected boolean isDetachedOrDestroyed() {
        return isDetached() || isRemoving() || viewDestroyed;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Cleared here so that a view recreated after onDestroyView counts as live again.
        viewDestroyed = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewDestroyed = true;
    }
}
