/*
 * Maps repair status codes 0 to 3 to string resource IDs; get returns null for any other code, so
 * callers must handle a missing label.
 */
package com.quavora.jcloud.common;

import android.util.SparseArray;

import com.quavora.jcloud.R;

/**
 * 维修状态名称
 */
public class RepairStatusLabels {

    public static final SparseArray<Integer> LABELS;

    static {
        LABELS = new SparseArray<>();
        LABELS.put(0, R.string.repair_status_0);
        LABELS.put(1, R.string.repair_status_1);
        LABELS.put(2, R.string.repair_status_2);
        LABELS.put(3, R.string.repair_status_3);
    }

}
