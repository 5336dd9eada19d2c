/*
 * Adds position-based selection to LoadMoreAdapter. Selected adapter positions are stored as keys
 * of a SparseBooleanArray. Toggling adds or deletes a key, tells an optional listener the new
 * count, and rebinds that item.
 */
package com.quavora.jcloud.base.recyclerview;

import android.util.SparseBooleanArray;

import java.util.ArrayList;
import java.util.List;

public abstract class SelectableAdapter<T> extends LoadMoreAdapter<T> {

    private boolean selectionEnabled = false;

    /**
     * Only selected positions are stored, always with the value true, so size() equals the
     * selected count.
     */
    private SparseBooleanArray selectedItems;
    private OnSelectionChangedListener selectionListener;

    public SelectableAdapter() {
        selectedItems = new SparseBooleanArray();
    }

    /**
     * 清除所有选中状态并刷新对应 item
     */
    public void clearSelection() {
        // Positions are copied before clearing so each formerly selected item can be rebound to
        // show it is no longer selected.
        List<Integer> selected = getSelectedPositions();
        selectedItems.clear();
        for (Integer integer : selected) {
            notifyItemChanged(integer);
        }
    }


    public int getSelectedItemCount() {

        return selectedItems.size();
    }


    /**
     * 获取已选项目位置。
     *
     * @return 位置列表
     */
    public List<Integer> getSelectedPositions() {
        List<Integer> positions = new ArrayList<>(selectedItems.size());
        for (int i = 0; i < selectedItems.size(); i++) {
            positions.add(selectedItems.keyAt(i));
        }
        return positions;
    }


    /**
     * 给定位置是否处于选中状态
     */
    public boolean isSelected(int position) {
        // Answers by building the full list of selected positions and searching it.
        return getSelectedPositions().contains(position);
    }


    /**
     * 切换某一个 item 的选择状态
     */
    public void toggleSelection(int position) {
        // Keys are raw adapter positions and are not adjusted when items are inserted or removed.
        if (selectedItems.get(position, false)) {
            selectedItems.delete(position);
        } else {
            selectedItems.put(position, true);
        }
        if (selectionListener != null) {
            selectionListener.onSelectionChanged(getSelectedItemCount());
        }
        notifyItemChanged(position);
    }

    public interface OnSelectionChangedListener {
        void onSelectionChanged(int count);
    }

}
