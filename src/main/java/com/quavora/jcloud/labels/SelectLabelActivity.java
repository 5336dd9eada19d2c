/*
 * Lets the user pick labels of a given type from suggestions fetched from the server and from
 * labels stored locally, add new local labels, delete labels, and return the chosen ones. The
 * start method passes the type and any preselected labels. onCreate shows the local labels first
 * and then requests suggestions; when they arrive, the list is rebuilt with suggestions first and
 * the remaining local labels after them. Taps toggle membership in selectedLabels, which the
 * adapter reads while binding to mark rows. The OK button returns selectedLabels under the
 * selected_labels extra with RESULT_OK.
 */
package com.quavora.jcloud.labels;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.quavora.jcloud.AppConst;
import com.quavora.jcloud.BaseActivity;
import com.quavora.jcloud.R;
import com.quavora.jcloud.api.ApiClient;
import com.quavora.jcloud.base.okhttp.BaseRequest;
import com.quavora.jcloud.base.recyclerview.LoadMoreAdapter;
import com.quavora.jcloud.base.util.JsonUtil;
import com.quavora.jcloud.base.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class SelectLabelActivity extends BaseActivity implements View.OnClickListener {

    private String type;
    private RecyclerView recyclerView;
    private EditText labelEdit;
    private LabelAdapter adapter;
    private List<String> suggestedLabels; // 推荐标签
    private List<String> allLabels; // 自定义标签
    private ArrayList<String> selectedLabels;

    /**
     * Adds the selected_labels extra only for a non-empty list, so for a null or empty list
     * onCreate finds no such key.
     */
    public static void start(Activity activity, String type, ArrayList<String> selectedLabels,
                             int requestCode) {
        Intent intent = new Intent(activity, SelectLabelActivity.class);
        intent.putExtra("type", type);
        if (selectedLabels != null && !selectedLabels.isEmpty()) {
            intent.putStringArrayListExtra("selected_labels", selectedLabels);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The lists start empty so that callbacks and clicks never meet null. allLabels is replaced in
     * onCreate by the stored labels.
     */
    public SelectLabelActivity() {
        selectedLabels = new ArrayList<>();
        suggestedLabels = new ArrayList<>();
        allLabels = new ArrayList<>();
    }

    private void loadSuggestedLabels() {
        ApiClient.getTag(type, new BaseRequest.ResponseCallback() {
            @Override
            public void onFailure(int code, String msg) {
                // Both callbacks act only when isDestroyedOrFinishing() returns false.
                if (!isDestroyedOrFinishing()) {
                    ToastUtil.showToast(msg);
                }
            }

            @Override
            public void onSuccess(String json) {
                if (!isDestroyedOrFinishing()) {
                    // Suggestions come first, then the local labels that are not suggestions, so a
                    // label in both lists appears once. Example: local [a, b] and suggested [b, c]
                    // give the rows b, c, a.
                    List<String> tags = JsonUtil.fromJsonList(json,
                            new TypeToken<List<String>>(){});
                    suggestedLabels.clear();
                    suggestedLabels.addAll(tags);
                    adapter.clear();
                    adapter.addAll(suggestedLabels);
                    List<String> labels = new ArrayList<>();
                    labels.addAll(allLabels);
                    labels.removeAll(tags);
                    adapter.addAll(labels);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.ok: {
                Intent data = new Intent();
                data.putStringArrayListExtra("selected_labels", selectedLabels);
                setResult(RESULT_OK, data);
                finish();
                break;
            }
            case R.id.add_label: {
                // Blank input is ignored, and trimming keeps surrounding spaces out of the label.
                String label = labelEdit.getText().toString().trim();
                if (!TextUtils.isEmpty(label)) {
                    labelEdit.setText("");
                    // A label already in either list is not added again, though the field is still
                    // cleared. A new label is selected, saved with the other local labels and
                    // appended after the last row.
                    if (!allLabels.contains(label) && !suggestedLabels.contains(label)) {
                        if (!selectedLabels.contains(label)) {
                            selectedLabels.add(label);
                        }
                        allLabels.add(label);
                        AppConst.saveLocalLabels(allLabels);
                        adapter.addItem(adapter.getContentCount(), label);
                    }
                }
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_label_activity);
        type = getIntent().getStringExtra("type");
        // getExtras is used without a null check; start always puts the type extra, so extras
        // exist when the activity is launched through start.
        if (getIntent().getExtras().containsKey("selected_labels")) {
            selectedLabels.addAll(getIntent().getStringArrayListExtra("selected_labels"));
        }
        // Replaces the empty list from the constructor with the stored local labels. These show at
        // once and are reordered when the suggestions arrive.
        allLabels = AppConst.getLocalLabels();
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.ok).setOnClickListener(this);
        findViewById(R.id.add_label).setOnClickListener(this);
        recyclerView = (RecyclerView)findViewById(R.id.recycler);
        adapter = new LabelAdapter();
        adapter.setItems(allLabels);
        recyclerView.setAdapter(adapter);
        labelEdit = (EditText) findViewById(R.id.label_edit);
        loadSuggestedLabels();
    }

    private class LabelAdapter extends LoadMoreAdapter<String> {
        @Override
        protected RecyclerView.ViewHolder createContentViewHolder(ViewGroup parent, int viewType) {
            return new LabelViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.select_label_item, parent, false));
        }

        @Override
        protected void bindContentViewHolder(RecyclerView.ViewHolder holder, int position) {
            LabelViewHolder vh = (LabelViewHolder) holder;
            String name = getItem(position);
            vh.nameView.setText(name);
            // The selected look is derived from selectedLabels, so toggling a label only needs
            // that row to be rebound.
            vh.nameView.setSelected(selectedLabels.contains(name));
        }

        private class LabelViewHolder extends ClickableViewHolder {

            TextView nameView;

            public LabelViewHolder(final View itemView) {
                super(itemView);
                nameView = (TextView) itemView.findViewById(R.id.name);
                nameView.setOnClickListener(this);
                // A long press offers to delete the label.
                nameView.setOnLongClickListener(this);
            }

            @Override
            protected void onItemClick(View v, int pos) {
                // Toggles the label's membership in selectedLabels, then rebinds only this row so
                // its selected state updates.
                String name = LabelAdapter.this.getItem(pos);
                if (selectedLabels.contains(name)) {
                    selectedLabels.remove(name);
                } else {
                    selectedLabels.add(name);
                }

                notifyItemChanged(pos);
            }

            @Override
            protected void onItemLongClick(View v, final int pos) {
                new AlertDialog.Builder(v.getContext(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                        .setTitle(R.string.me_delete_dialog_title)
                        .setMessage(R.string.me_delete_dialog_msg)
                        .setPositiveButton(R.string.public_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Looks up the name when the user confirms, using the position
                                // captured when the dialog was opened.
                                String name = LabelAdapter.this.getItem(pos);
                                if (allLabels.contains(name)) {
                                    allLabels.remove(name);
                                    AppConst.saveLocalLabels(allLabels);
                                }
                                // The row is removed even for a suggested label, but only local
                                // labels are deleted from storage, so suggestions come back on the
                                // next load. The label is also dropped from selectedLabels.
                                selectedLabels.remove(name);
                                adapter.removeItem(pos);
                            }
                        })
                        .setNegativeButton(R.string.public_cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        }).create().show();
            }
        }
    }
}
