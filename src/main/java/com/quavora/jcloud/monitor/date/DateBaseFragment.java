/*
 * Common base for the date tabs; each tab implements confirmSelection to publish its choice.
 */
package com.quavora.jcloud.monitor.date;

import com.quavora.jcloud.BaseFragment;

public abstract class DateBaseFragment extends BaseFragment {

    public abstract void confirmSelection();
}
