/*
 * Shows a titled list of checkboxes labelled with strings from a shared list and tracks which
 * positions are ticked. The selection lives in a SparseBooleanArray keyed by adapter position.
 * Clicks write to it, binding reads it back so recycled rows show the right state, setSelectTag
 * marks the positions whose string is in a given list, and getSelectTagList turns ticked positions
 * back into strings. Positions map to the right strings only while the adapter holds tags in the
 * same order.
 */
package com.quavora.jcloud.monitor.common;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quavora.jcloud.AppConst;
import com.quavora.jcloud.R;
import com.quavora.jcloud.base.recyclerview.LoadMoreAdapter;

import java.util.ArrayList;
import java.util.List;

public class CompanyTagView extends FrameLayout {
    private RecyclerView recyclerView;
    private TagAdapter adapter;
    /**
     * Refers to the shared AppConst list itself, so changes made to that list change what this
     * view shows and matches against.
     */
    private List<String> tags = AppConst.repairItems;
    /**
     * Maps adapter position to checked state; a missing key means unchecked, and unticking stores
     * false instead of removing the key.
     */
    private SparseBooleanArray selected = new SparseBooleanArray();

    public CompanyTagView(Context context) {
        super(context);
        init();
    }

    public CompanyTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CompanyTagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.register_type_view, this);
        ((TextView)findViewById(R.id.title)).setText(R.string.tourist_service_area);
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        adapter = new TagAdapter();
        recyclerView.setAdapter(adapter);
        adapter.setItems(tags);
    }

    public ArrayList<String> getSelectTagList() {
        ArrayList<String> list = new ArrayList<>();
        // Keys are visited in ascending order, so results follow list order; for example {0:true,
        // 2:false, 3:true} returns the strings at positions 0 and 3.
        for (int i =0; i< selected.size(); i++) {
            if (selected.valueAt(i)) {
                list.add(adapter.getItem(selected.keyAt(i)));
            }
        }
        return list;
    }

    public void setSelectTag(List<String> list) {
        if (list == null) {
            return;
        }
        for (int i = 0; i < tags.size(); i++) {
            // Matching uses String equality through List.contains, so a string listed twice still
            // marks its position only once.
            if (list.contains(tags.get(i))) {
                // Entries already present for other positions are kept, so this adds to the
                // current selection rather than replacing it.
                selected.append(i, true);
            }
        }
        // Rebinds the rows so their checkboxes show the new state.
        adapter.notifyDataSetChanged();
    }

    private class TagAdapter extends LoadMoreAdapter<String> {
        @Override
        protected RecyclerView.ViewHolder createContentViewHolder(ViewGroup parent, int viewType) {
            return new TagViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.register_type_item, parent, false));
        }

        private class TagViewHolder extends ClickableViewHolder {
            CheckBox checkBox;

            public TagViewHolder(View itemView) {
                super(itemView);
                checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
                checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Runs after the click has toggled the box, so the stored value is the new
                        // checked state at the holder's current position.
                        selected.put(getPosition(), checkBox.isChecked());
                    }
                });
            }
        }

        @Override
        protected void bindContentViewHolder(RecyclerView.ViewHolder holder, int position) {
            TagViewHolder viewHolder = (TagViewHolder) holder;
            String bean = getItem(position);
            viewHolder.checkBox.setText(bean);
            // Missing keys default to false so a recycled row does not keep the previous item's
            // tick.
            viewHolder.checkBox.setChecked(selected.get(position, false));
        }
    }
}
