/*
 * Creates a machine group. The caller passes candidate machines, which are listed as rows with
 * toggles, and saving sends the trimmed name plus the ids of the checked rows through
 * ApiClient.createGroup. Each row carries its MachineBean as the view tag, which is how
 * getCheckedMachineIds maps toggles back to ids. On success the activity returns RESULT_OK to the
 * startActivityForResult caller; on error it stays open.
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

public class AddActivity extends BaseActivity implements View.OnClickListener {

    private EditText nameEdit;
    private View progressLayout;
    private ViewGroup machineContainer;
    /**
     * Null when the caller passed no machines, because the extra is then never written.
     */
    private List<MachineBean> machines;

    public static void start(Activity caller, List<MachineBean> machines, int requestCode) {
        Intent i = new Intent(caller, AddActivity.class);
        // A null or empty list adds no extra, so the new screen shows no machine rows.
        if (machines != null && !machines.isEmpty()) {
            i.putExtra("KEY_MACHINE_LIST", JsonUtil.toJson2(machines));
        }
        caller.startActivityForResult(i, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_add_activity);

        // The list is decoded only when the key is present; otherwise machines stays null and
        // showMachines draws nothing.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("KEY_MACHINE_LIST")) {
            machines = JsonUtil.fromJsonList(getIntent().getStringExtra("KEY_MACHINE_LIST"),
                    new TypeToken<List<MachineBean>>() {
                    });
        }

        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.save).setOnClickListener(this);

        nameEdit = (EditText) findViewById(R.id.name_edit);

        machineContainer = (ViewGroup) findViewById(R.id.machine_container);

        progressLayout = findViewById(R.id.circle_progressBar_layout);
        progressLayout.setVisibility(View.GONE);

        showMachines();
    }

    private void showMachines() {
        if (machines != null && !machines.isEmpty()) {
            LayoutInflater inflater = LayoutInflater.from(this);
            // Counts the added rows so the last one can drop its divider. With three machines,
            // only the third row's divider is hidden.
            int count = 0;
            for (MachineBean machine : machines) {
                View item = inflater.inflate(R.layout.group_edit_item, machineContainer, false);
                // The tag holds the bean, so getCheckedMachineIds can recover the id from the row
                // alone.
                item.setTag(machine);
                ((TextView) item.findViewById(R.id.name_id)).setText(machine.name + "（" + machine.id + "）");
                machineContainer.addView(item);
                count += 1;
                if (count == machines.size()) {
                    item.findViewById(R.id.divider).setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Walks the rows in container order and collects the ids of checked ones. The list is empty
     * when nothing is checked or there are no rows, and it is still sent.
     */
    private List<String> getCheckedMachineIds() {
        List<String> machineIds = new ArrayList<>();
        for (int i = 0; i < machineContainer.getChildCount(); i++) {
            View item = machineContainer.getChildAt(i);
            MachineBean machine = (MachineBean) item.getTag();
            boolean isChecked = ((ToggleButton) item.findViewById(R.id.toggle)).isChecked();
            if (isChecked) {
                machineIds.add(machine.id);
            }
        }
        return machineIds;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.save:
                String name = nameEdit.getText().toString().trim();
                // Only the name is required; a group with no checked machines can still be saved.
                if (TextUtils.isEmpty(name)) {
                    ToastUtil.showToast(R.string.monitor_group_name_null);
                    break;
                }
                final List<String> machineIds = getCheckedMachineIds();
                progressLayout.setVisibility(View.VISIBLE);
                ApiClient.createGroup(name, machineIds, new BaseRequest.ResponseCallback() {
                    @Override
                    public void onSuccess(String message) {
                        ToastUtil.showToast(R.string.monitor_add_group_success);
                        hideProgress();
                        // RESULT_OK is set only here. Leaving with back keeps Android's default
                        // result of RESULT_CANCELED.
                        setResult(Activity.RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onError(int errCode, String errMessage) {
                        ToastUtil.showToast(errMessage);
                        hideProgress();
                    }

                    private void hideProgress() {
                        progressLayout.setVisibility(View.GONE);
                    }
                });
                break;
            default:
                break;
        }
    }

}
