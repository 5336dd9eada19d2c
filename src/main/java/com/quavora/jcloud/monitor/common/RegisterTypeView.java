/*
 * Shows a fixed list of type entries as checkboxes and tracks which positions are ticked. The
 * selection lives in a SparseBooleanArray keyed by adapter position. Each entry's name field is
 * both the checkbox label and the value exchanged with callers: setSelectType ticks the positions
 * whose name is in the given list, and getSelectTypeList returns the names of the ticked positions
 * in list order. Binding reads the same array so recycled rows show the correct state.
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

import com.quavora.jcloud.R;
import com.quavora.jcloud.base.recyclerview.LoadMoreAdapter;
import com.quavora.jcloud.common.bean.RegisterTypeBean;

import java.util.ArrayList;
import java.util.List;

public class RegisterTypeView extends FrameLayout {
    private RecyclerView recyclerView;
    private TypeAdapter adapter;
    /**
     * Built once per view with an instance initializer. List order fixes the positions used as
     * keys in selected, so inserting or reordering entries shifts which name each stored position
     * means. Only the name field of each bean is read in this class.
     */
    private List<RegisterTypeBean> types = new ArrayList<RegisterTypeBean>() {{
        add(new RegisterTypeBean("发那科", "FANUC"));
        add(new RegisterTypeBean("西门子", "SIEMENS"));
        add(new RegisterTypeBean("三菱", "MITSUBISHI"));
        add(new RegisterTypeBean("大隈", "OKUMA"));
        add(new RegisterTypeBean("海德汉", "HEIDENHAIN"));
        add(new RegisterTypeBean("法格", "FAGOR"));
        add(new RegisterTypeBean("马扎克", "MAZAK"));
        add(new RegisterTypeBean("德玛吉","DMG"));
        add(new RegisterTypeBean("兄弟", "BROTHER"));
        add(new RegisterTypeBean("哈斯", "HAAS"));
        add(new RegisterTypeBean("凯恩帝", "KND"));
        add(new RegisterTypeBean("广州数控", "GSK"));
        add(new RegisterTypeBean("宝元", "LNC"));
        add(new RegisterTypeBean("大森", "大森"));
        add(new RegisterTypeBean("菲迪亚", "菲迪亚"));
        add(new RegisterTypeBean("飞阳", "飞阳"));
        add(new RegisterTypeBean("华中", "华中"));
        add(new RegisterTypeBean("台达", "台达"));
        add(new RegisterTypeBean("开通", "开通"));
        add(new RegisterTypeBean("三洋", "SANYO"));
        add(new RegisterTypeBean("东芝", "TOSHIBA"));
        add(new RegisterTypeBean("富士", "FUJI"));
        add(new RegisterTypeBean("安川", "YASKAWA"));
        add(new RegisterTypeBean("派克", "PARKER"));
        add(new RegisterTypeBean("新代", "新代"));
    }};
    /**
     * Maps adapter position to checked state; a missing key means unchecked, and unticking stores
     * false instead of removing the key.
     */
    private SparseBooleanArray selected = new SparseBooleanArray();

    public RegisterTypeView(Context context) {
        super(context);
        init();
    }

    public RegisterTypeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RegisterTypeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Inflates the same layout as the tag view but leaves its title as the layout defines it.
        inflate(getContext(), R.layout.register_type_view, this);
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        adapter = new TypeAdapter();
        recyclerView.setAdapter(adapter);
        adapter.setItems(types);
    }

    public ArrayList<String> getSelectTypeList() {
        ArrayList<String> list = new ArrayList<>();
        // Only entries holding true count, because a cleared box leaves a false entry; for example
        // {1:true, 4:false} returns just the name at position 1.
        for (int i =0; i< selected.size(); i++) {
            if (selected.valueAt(i)) {
                // Each key is an adapter position, so it is looked up in the adapter and its name
                // is returned.
                list.add(adapter.getItem(selected.keyAt(i)).name);
            }
        }
        return list;
    }

    public void setSelectType(List<String> list) {
        if (list == null) {
            return;
        }
        for (int i = 0; i < types.size(); i++) {
            // A match needs an exact, case-sensitive equality between the given string and the
            // entry's name.
            if (list.contains(types.get(i).name)) {
                // Entries already present for other positions are kept, so calling this again adds
                // to the earlier selection.
                selected.append(i, true);
            }
        }
        // Rebinds the rows so the newly ticked checkboxes appear checked.
        adapter.notifyDataSetChanged();
    }

    private class TypeAdapter extends LoadMoreAdapter<RegisterTypeBean> {
        @Override
        protected RecyclerView.ViewHolder createContentViewHolder(ViewGroup parent, int viewType) {
            return new TypeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.register_type_item, parent, false));
        }

        private class TypeViewHolder extends ClickableViewHolder {
            CheckBox checkBox;

            public TypeViewHolder(View itemView) {
                super(itemView);
                checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
                checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Runs after the click has toggled the box and stores the new state at the
                        // holder's current adapter position.
                        selected.put(getPosition(), checkBox.isChecked());
                    }
                });
            }
        }

        @Override
        protected void bindContentViewHolder(RecyclerView.ViewHolder holder, int position) {
            TypeViewHolder viewHolder = (TypeViewHolder) holder;
            RegisterTypeBean bean = getItem(position);
            // The label is the same name that getSelectTypeList returns and setSelectType matches
            // against.
            viewHolder.checkBox.setText(bean.name);
            // Missing keys default to false so a recycled row drops the previous item's tick.
            viewHolder.checkBox.setChecked(selected.get(position, false));
        }
    }
}
