/*
 * Lets the user rename a monitoring group, choose which machines belong to it, or delete it. The
 * caller opens it through start, which passes the group fields and both machine lists as JSON
 * extras. onCreate decodes them, and addMachineViews builds one toggle row per machine,
 * pre-checked from the selected list. On save, the trimmed name and the ids of the checked rows go
 * to ApiClient.updateGroup, while delete calls ApiClient.removeGroup. A successful request returns
 * RESULT_OK and closes the screen; a failure shows the server message and keeps the screen open.
 */
package com.quavora.jcloud.monitor.group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.quavora.jcloud.BaseActivity;
import com.quavora.jcloud.R;
import com.quavora.jcloud.api.ApiClient;
import com.quavora.jcloud.base.okhttp.BaseRequest;
import com.quavora.jcloud.base.util.JsonUtil;
import com.quavora.jcloud.base.util.ToastUtil;
import com.quavora.jcloud.common.bean.MachineBean;
import com.quavora.jcloud.common.view.ToggleButton;

import java.util.ArrayList;
import java.util.List;

public class EditActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set once in onCreate from the intent; every save or delete request is addressed by it.
     */
    private String groupId;
    private String groupName;
    /**
     * The full machine list shown as rows, and the subset that starts checked; either stays null
     * when start left it out because the caller's list was null or empty.
     */
    private List<MachineBean> machines;
    private List<MachineBean> selectedMachines;

    private EditText nameEdit;
    private ViewGroup machineContainer;
    private View progressLayout;

    /**
     * Does nothing when groupId is null or empty, so no screen opens and no result reaches the
     * caller. The lists travel as JSON strings, and requestCode lets the caller's onActivityResult
     * recognise the RESULT_OK set after a successful save or delete.
     */
    public static void start(Activity activity, String groupId, String groupName, List<MachineBean> machines, List<MachineBean> selectedMachines, boolean showDeleteButton, int requestCode) {
        if (TextUtils.isEmpty(groupId)) return;
        Intent intent = new Intent(activity, EditActivity.class);
        intent.putExtra("KEY_GROUP_ID", groupId);
        intent.putExtra("KEY_GROUP_NAME", groupName);
        intent.putExtra("KEY_SHOW_DELETE_BUTTON", showDeleteButton);
        if (machines != null && !machines.isEmpty())
            intent.putExtra("KEY_MACHINE_LIST", JsonUtil.toJson2(machines));
        if (selectedMachines != null && !selectedMachines.isEmpty())
            intent.putExtra("KEY_SELECTED_MACHINE_LIST", JsonUtil.toJson2(selectedMachines));
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Inflates one row per machine into machineContainer and stores the MachineBean as the row's
     * tag, so getCheckedMachineIds can read it back later.
     */
    private void addMachineViews() {
        if (machines == null) return;
        int i = 0;
        LayoutInflater inflater = LayoutInflater.from(this);
        for (MachineBean machine : machines) {
            View view = inflater.inflate(R.layout.group_edit_item, machineContainer, false);
            view.setTag(machine);
            TextView nameTextView = (TextView) view.findViewById(R.id.name_id);
            // The label is the machine name followed by its monMAC in full-width parentheses.
            nameTextView.setText(machine.name + "（" + machine.monMAC + "）");
            // With no preselected machines the toggles keep the layout's default state. The
            // contains check below uses MachineBean.equals, because both lists are separate
            // objects decoded from JSON.
            if (selectedMachines != null && !selectedMachines.isEmpty()) {
                ToggleButton toggleButton = (ToggleButton) view.findViewById(R.id.toggle);
                toggleButton.setChecked(selectedMachines.contains(machine));
            }
            machineContainer.addView(view);
            // i counts the rows added so far, so only the last row loses its divider: with three
            // machines i reaches 1, 2, 3, and the third row's divider is hidden.
            if (++i == machines.size()) {
                view.findViewById(R.id.divider).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Walks the container's rows in display order and returns the ids of rows whose toggle is on.
     * It assumes every child is a row from addMachineViews, with a MachineBean tag and a toggle.
     * If no row is checked, the result is an empty list, not null.
     */
    private List<String> getCheckedMachineIds() {
        List<String> machineIds = new ArrayList<String>();
        for (int i = 0; i < machineContainer.getChildCount(); i++) {
            View child = machineContainer.getChildAt(i);
            MachineBean machine = (MachineBean) child.getTag();
            ToggleButton toggleButton = (ToggleButton) child.findViewById(R.id.toggle);
            if (toggleButton.isChecked()) {
                machineIds.add(machine.id);
            }
        }
        return machineIds;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.save:
                // Because of the trim, a name of only spaces counts as empty and is rejected with
                // a toast before any request is sent.
                String name = nameEdit.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    ToastUtil.showToast(R.string.monitor_group_name_null);
                    return;
                }
                List<String> selected = getCheckedMachineIds();
                // The progress overlay stays up until one of the callbacks hides it.
                progressLayout.setVisibility(View.VISIBLE);
                ApiClient.updateGroup(groupId, name, selected, new BaseRequest.ResponseCallback() {
                    private void hideProgress() {
                        progressLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        ToastUtil.showToast(errMsg);
                        hideProgress();
                    }

                    @Override
                    public void onSuccess(String retValue) {
                        ToastUtil.showToast(R.string.monitor_modify_group_success);
                        hideProgress();
                        // RESULT_OK is set before finish so the caller sees it in
                        // onActivityResult.
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                });
                break;
            case R.id.delete:
                // Delete goes straight to the request, with the same progress and result handling
                // as save.
                progressLayout.setVisibility(View.VISIBLE);
                ApiClient.removeGroup(groupId, new BaseRequest.ResponseCallback() {
                    private void hideProgress() {
                        progressLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        ToastUtil.showToast(errMsg);
                        hideProgress();
                    }

                    @Override
                    public void onSuccess(String retValue) {
                        ToastUtil.showToast(R.string.monitor_delete_group_success);
                        hideProgress();
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                });
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_edit_activity);
        groupId = getIntent().getStringExtra("KEY_GROUP_ID");
        groupName = getIntent().getStringExtra("KEY_GROUP_NAME");
        // Defaults to true when the extra is missing, so the delete button shows unless a caller
        // asks otherwise.
        boolean showDeleteButton = getIntent().getBooleanExtra("KEY_SHOW_DELETE_BUTTON", true);
        // getExtras is checked first because it returns null when the intent carries no extras at
        // all.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("KEY_MACHINE_LIST")) {
            machines = JsonUtil.fromJsonList(getIntent().getStringExtra("KEY_MACHINE_LIST"), new TypeToken<List<MachineBean>>() {
            });
        }
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("KEY_SELECTED_MACHINE_LIST")) {
            selectedMachines = JsonUtil.fromJsonList(getIntent().getStringExtra("KEY_SELECTED_MACHINE_LIST"), new TypeToken<List<MachineBean>>() {
            });
        }
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.save).setOnClickListener(this);
        View deleteButton = findViewById(R.id.delete);
        // A hidden delete button also gets no click listener.
        if (showDeleteButton) {
            deleteButton.setOnClickListener(this);
        } else {
            deleteButton.setVisibility(View.GONE);
        }

        nameEdit = (EditText) findViewById(R.id.name_edit);
        nameEdit.setText(groupName);

        machineContainer = (ViewGroup) findViewById(R.id.machine_container);

        progressLayout = findViewById(R.id.circle_progressBar_layout);
        // Starts hidden and is shown only while a save or delete request runs.
        progressLayout.setVisibility(View.GONE);

        // Must run after machineContainer and both lists have been set above.
        addMachineViews();
    }
}
