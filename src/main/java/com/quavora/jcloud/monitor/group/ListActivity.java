/*
 * Shows the user's groups as one flat list in which each group row is followed by rows for its
 * machines, fetched with ApiClient.getGroupList and rebuilt into rows on each successful load.
 * Tapping a row opens the group or machine monitor and finishes this screen. The top bar's Add and
 * each group's modify button first fetch the user's whole machine list through openEditor, then
 * open AddActivity or EditActivity for a result. Any RESULT_OK that comes back reloads the groups,
 * and the row whose id matches the id passed at start is drawn in bold.
 */
package com.quavora.jcloud.monitor.group;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.quavora.jcloud.BaseActivity;
import com.quavora.jcloud.R;
import com.quavora.jcloud.api.ApiClient;
import com.quavora.jcloud.base.okhttp.BaseRequest;
import com.quavora.jcloud.base.util.JsonUtil;
import com.quavora.jcloud.base.util.ToastUtil;
import com.quavora.jcloud.common.bean.GroupBean;
import com.quavora.jcloud.common.bean.MachineBean;
import com.quavora.jcloud.monitor.machine.MachineMonitorActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's groups, each followed by its machines. Tapping a group or a machine opens its
 * monitor; groups can be added, edited and deleted from here. The current group or machine is
 * shown in bold.
 */
public class ListActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request codes for the two editors; onActivityResult does not tell them apart and reloads
     * after either one returns RESULT_OK.
     */
    private static final int REQUEST_ADD = 100;
    private static final int REQUEST_EDIT = 101;

    private String currentId;
    private View backView;
    private View addView;
    // Rows are GroupBean or MachineBean, each group followed by its machines
    private List<Object> rows = new ArrayList<>();
    private BaseAdapter adapter;

    /**
     * Both starters put the id under the same extra, so the screen cannot tell a group id from a
     * machine id; it simply bolds whichever row carries that id.
     */
    public static void startByGroup(Context context, String groupId) {
        Intent intent = new Intent(context, ListActivity.class);
        intent.putExtra("KEY_CURRENT_ID", groupId);
        context.startActivity(intent);
    }

    public static void startByMachine(Context context, String machineId) {
        Intent intent = new Intent(context, ListActivity.class);
        intent.putExtra("KEY_CURRENT_ID", machineId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentId = getIntent().getStringExtra("KEY_CURRENT_ID");

        // The layout is built in code: a bar with Back taking the spare width and Add at the
        // right, above a list with height 0 and weight 1 so it fills the remaining height.
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        backView = createText("Back", false);
        bar.addView(backView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        addView = createText("Add", false);
        bar.addView(addView);
        root.addView(bar);
        ListView listView = new ListView(this);
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        backView.setOnClickListener(this);
        addView.setOnClickListener(this);
        adapter = new RowAdapter();
        listView.setAdapter(adapter);
        // The clicked position indexes rows, the same list the adapter reads, so the list and the
        // click share one index.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object row = rows.get(position);
                // Any row that is not a GroupBean is cast to MachineBean; loadGroups fills rows
                // with only these two types.
                if (row instanceof GroupBean) {
                    GroupBean group = (GroupBean) row;
                    GroupMonitorActivity.start(ListActivity.this, group.id, group.groupName);
                } else {
                    MachineBean machine = (MachineBean) row;
                    MachineMonitorActivity.start(ListActivity.this, machine.id, machine.name);
                }
                // Finishing after opening the monitor means Back from the monitor does not return
                // to this list.
                finish();
            }
        });
        loadGroups();
    }

    /**
     * Padding values are in pixels, not dp.
     */
    private TextView createText(String text, boolean bold) {
        TextView textView = new TextView(this);
        textView.setText(text);
        textView.setPadding(24, 24, 24, 24);
        textView.setTypeface(null, bold ? Typeface.BOLD : Typeface.NORMAL);
        return textView;
    }

    private void loadGroups() {
        ApiClient.getGroupList(new BaseRequest.ResponseCallback() {
            @Override
            public void onFailure(int code, String message) {
                // The toast is skipped once the activity is finishing, since the reply may arrive
                // after the user has left.
                if (!isFinishing()) {
                    ToastUtil.showToast(message);
                }
            }

            @Override
            public void onSuccess(String data) {
                if (!isFinishing()) {
                    List<GroupBean> groups = JsonUtil.fromJsonList(data, new TypeToken<List<GroupBean>>() {});
                    // A null parse result leaves the previous rows on screen; otherwise rows is
                    // cleared and rebuilt as each group followed by its machines, and a group with
                    // a null list adds only its own row. Example: group A with machines m1 and m2
                    // and group B with none give rows A, m1, m2, B.
                    if (groups != null) {
                        rows.clear();
                        for (GroupBean group : groups) {
                            rows.add(group);
                            if (group.list != null) {
                                rows.addAll(group.list);
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * Loads all of the user's machines to choose from, then opens AddActivity, or EditActivity for
     * the given group.
     */
    private void openEditor(final GroupBean group) {
        // The machine list is fetched on each open rather than taken from rows.
        ApiClient.getCncGroup(new BaseRequest.ResponseCallback() {
            @Override
            public void onFailure(int code, String message) {
                if (!isFinishing()) {
                    ToastUtil.showToast(message);
                }
            }

            @Override
            public void onSuccess(String data) {
                if (!isFinishing()) {
                    GroupBean all = JsonUtil.fromJson2(data, GroupBean.class);
                    // A failed parse gives a null machine list, which is still passed on, so the
                    // editor opens regardless.
                    List<MachineBean> machines = all == null ? null : all.list;
                    // A null group means the Add button; otherwise EditActivity gets the group's
                    // current machines as well as the full list.
                    if (group == null) {
                        AddActivity.start(ListActivity.this, machines, REQUEST_ADD);
                    } else {
                        EditActivity.start(ListActivity.this, group.id, group.groupName, machines, group.list, true, REQUEST_EDIT);
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code reloads when the result is OK; a cancel leaves the list as it was.
        if (resultCode == Activity.RESULT_OK) {
            loadGroups();
        }
    }

    @Override
    public void onClick(View v) {
        // Back and Add are matched by identity; every other view that reaches here is a modify
        // button set up in getView, carrying its GroupBean as the tag.
        if (v == backView) {
            onBackPressed();
        } else if (v == addView) {
            openEditor(null);
        } else {
            // the modify button of a group row
            openEditor((GroupBean) v.getTag());
        }
    }

    private class RowAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they change whenever rows is rebuilt.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Object row = rows.get(position);
            if (row instanceof GroupBean) {
                GroupBean group = (GroupBean) row;
                LinearLayout layout = new LinearLayout(ListActivity.this);
                String title = TextUtils.isEmpty(group.count) ? group.groupName : group.groupName + "（" + group.count + "）";
                layout.addView(createText(title, TextUtils.equals(group.id, currentId)),
                        new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                TextView modify = createText(getString(R.string.public_modify), false);
                // The tag tells onClick which group to edit.
                modify.setTag(group);
                modify.setOnClickListener(ListActivity.this);
                layout.addView(modify);
                return layout;
            }
            MachineBean machine = (MachineBean) row;
            TextView text = createText(machine.name, TextUtils.equals(machine.id, currentId));
            // The wider left padding (72 against 24 px) indents machines under their group.
            text.setPadding(72, 24, 24, 24);
            return text;
        }
    }
}
