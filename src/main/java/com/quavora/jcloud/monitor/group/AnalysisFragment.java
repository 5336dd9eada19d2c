/*
 * Builds the analysis request screen for one group. It loads the group's machines from
 * ApiClient.getGroupCnc into a list of rows with toggles, lets the user pick a date range and
 * analysis items coded "a" to "e", and on submit records the item choice on the server and in the
 * stored user before opening AnalysisResultActivity. The group id, group name and read-only flag
 * come from the host, which must implement GroupInfoProvider. The choice saved on submit is read
 * back in onCreateView to preset the toggles. The protected hooks canSelectDevices and isReadOnly
 * decide which sections are shown and which are required.
 */
package com.quavora.jcloud.monitor.group;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.quavora.jcloud.AppConst;
import com.quavora.jcloud.R;
import com.quavora.jcloud.api.ApiClient;
import com.quavora.jcloud.base.okhttp.BaseRequest;
import com.quavora.jcloud.base.util.JsonUtil;
import com.quavora.jcloud.base.util.ToastUtil;
import com.quavora.jcloud.common.bean.GroupBean;
import com.quavora.jcloud.common.bean.MachineBean;
import com.quavora.jcloud.common.bean.UserBean;
import com.quavora.jcloud.common.view.ToggleButton;
import com.quavora.jcloud.me.UserManager;
import com.quavora.jcloud.monitor.analysisresult.AnalysisResultActivity;
import com.quavora.jcloud.monitor.common.BottomDateDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AnalysisFragment extends GroupBaseFragment implements View.OnClickListener {

    private SwipeRefreshLayout swipeRefresh;
    /**
     * Used only for display; the raw millisecond values travel in the TextView tags.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Each tag holds a Long of epoch milliseconds. It is set to the current time in onCreateView
     * and replaced by each pick, and submit reads these tags rather than the text.
     */
    private TextView beginTime, endTime;
    private ToggleButton deviceStatusToggle, burdenToggle, processingTimeToggle, effectTimeToggle, descWorkingToggle, failureRateToggle;
    private BottomDateDialog timePicker;
    private View deviceRoot;
    private ViewGroup deviceContainer;
    /**
     * The last machine list received. Its order matches the rows in deviceContainer, which
     * getCheckedMachineIds depends on.
     */
    private List<MachineBean> machines;

    /**
     * Maps the i-th row to machines.get(i), so it relies on showMachines having added exactly one
     * row per machine, in list order, after clearing the container. Before the first load it
     * returns an empty list.
     */
    private ArrayList<String> getCheckedMachineIds() {
        ArrayList<String> selectMachineIds = new ArrayList<>();
        if (machines != null) {
            for (int i = 0; i < deviceContainer.getChildCount(); i++) {
                final View item = deviceContainer.getChildAt(i);
                final boolean isChecked = ((ToggleButton) item.findViewById(R.id.toggle)).isChecked();
                if (isChecked) {
                    selectMachineIds.add(machines.get(i).id);
                }
            }
        }
        return selectMachineIds;
    }

    protected void showMachines(List<MachineBean> machines) {
        // Clearing first keeps the row indexes aligned with the new list on every refresh.
        deviceContainer.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (MachineBean machine : machines) {
            View item = inflater.inflate(R.layout.group_analysis_device_item, deviceContainer, false);
            deviceContainer.addView(item);
            item.setTag(machine);
            ((TextView) item.findViewById(R.id.name)).setText(machine.name);
        }
    }

    protected boolean isReadOnly() {
        // The host must implement GroupInfoProvider; the same host is reached here through getContext()
        // and below through getActivity().
        return ((GroupInfoProvider) getContext()).isEditable();
    }

    protected String getGroupId() {
        return ((GroupInfoProvider) getActivity()).getGroupId();
    }

    protected String getGroupName() {
        return ((GroupInfoProvider) getActivity()).getGroupName();
    }

    /**
     * Runs from onActivityCreated and on each swipe. A response without a list leaves the previous
     * rows in place.
     */
    @Override
    public void refreshData() {
        ApiClient.getGroupCnc(((GroupInfoProvider) getActivity()).getGroupId(),
                new BaseRequest.ResponseCallback() {
                    @Override
                    public void onSuccess(String body) {
                        // A callback can arrive after the fragment is gone, so views are touched
                        // only while it is still attached.
                        if (!isDetachedOrDestroyed()) {
                            hideRefresh();
                            GroupBean group = JsonUtil.fromJson2(body, GroupBean.class);
                            if (group != null && group.list != null) {
                                machines = group.list;
                                showMachines(machines);
                            }
                        }
                    }

                    @Override
                    public void onError(int errCode, String errMessage) {
                        if (!isDetachedOrDestroyed()) {
                            hideRefresh();
                            ToastUtil.showToast(errMessage);
                        }
                    }

                    private void hideRefresh() {
                        swipeRefresh.setRefreshing(false);
                    }
                }
        );
    }

    /**
     * Returns true here. When it is false, the device section and swipe refresh are turned off and
     * submit skips the device check.
     */
    protected boolean canSelectDevices() {
        return true;
    }

    // Item codes "a" to "e" follow the toggles; "c" to "e" are left out in read-only mode.
    protected ArrayList<String> getSelectedAnalysisItems() {
        ArrayList<String> analysisItems = new ArrayList<>();
        if (deviceStatusToggle.isChecked()) {
            analysisItems.add("a");
        }
        if (burdenToggle.isChecked()) {
            analysisItems.add("b");
        }
        // Codes for hidden rows are dropped even if a restored selection left those toggles
        // checked. For example, stored [a, c] in read-only mode gives [a].
        boolean isReadOnly = isReadOnly();
        if (processingTimeToggle.isChecked() && !isReadOnly) {
            analysisItems.add("c");
        }
        if (effectTimeToggle.isChecked() && !isReadOnly) {
            analysisItems.add("d");
        }
        if (descWorkingToggle.isChecked() && !isReadOnly) {
            analysisItems.add("e");
        }
        return analysisItems;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        refreshData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.begin_time_layout:
                // One dialog serves both fields; the listener set just before show() decides which
                // field a pick updates.
                timePicker.setListener(new BottomDateDialog.DateListener() {
                    @Override
                    public void onDateSelected(long time) {
                        beginTime.setTag(time);
                        beginTime.setText(dateFormat.format(new Date(time)));
                    }
                }).show();
                break;
            case R.id.end_time_layout:
                timePicker.setListener(new BottomDateDialog.DateListener() {
                    @Override
                    public void onDateSelected(long time) {
                        endTime.setTag(time);
                        endTime.setText(dateFormat.format(new Date(time)));
                    }
                }).show();
                break;
            case R.id.submit:
                final ArrayList<String> selectAnalysisItems = getSelectedAnalysisItems();
                // At least one analysis item is required before the devices are checked.
                if (selectAnalysisItems == null || selectAnalysisItems.isEmpty()) {
                    ToastUtil.showToast(R.string.monitor_analysis_items_is_null);
                    break;
                }
                final ArrayList<String> selectMachineIds = getCheckedMachineIds();
                final boolean selectDevices = canSelectDevices();
                // Devices are required only when the device section is offered.
                if (selectDevices && (selectMachineIds == null || selectMachineIds.isEmpty())) {
                    ToastUtil.showToast(R.string.monitor_analysis_device_is_null);
                    break;
                }
                // The item choice is sent to the server as a JSON array such as ["a","b"], and the
                // steps below do not wait for the reply.
                ApiClient.addBehavior(AppConst.Behavior.AnalysisItems.getKey(),
                        JsonUtil.toJson2(selectAnalysisItems),
                        new BaseRequest.ResponseCallback()
                );

                // The same JSON is cached in the stored user so onCreateView can preset the
                // toggles. The result screen opens only when that user and its behavior object
                // exist.
                final UserBean user = UserManager.getInstance().getUser();
                if (user != null && user.info != null && user.info.behavior != null) {
                    user.info.behavior.analysisItems = JsonUtil.toJson2(selectAnalysisItems);
                    UserManager.getInstance().saveUser(user);

                    AnalysisResultActivity.start(getContext(),
                            getGroupId(),
                            getGroupName(),
                            (Long) beginTime.getTag(),
                            (Long) endTime.getTag(),
                            selectAnalysisItems,
                            selectMachineIds,
                            selectDevices);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.group_analysis_fragment, container, false);

        view.findViewById(R.id.begin_time_layout).setOnClickListener(this);
        view.findViewById(R.id.end_time_layout).setOnClickListener(this);
        view.findViewById(R.id.submit).setOnClickListener(this);

        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });
        // Pull-to-refresh is offered only when devices can be selected.
        swipeRefresh.setEnabled(canSelectDevices());

        // Both ends of the range default to today and start with the same millisecond value.
        final Date now = new Date();

        beginTime = (TextView) view.findViewById(R.id.begin_time);
        beginTime.setTag(now.getTime());
        beginTime.setText(dateFormat.format(now));

        endTime = (TextView) view.findViewById(R.id.end_time);
        endTime.setTag(now.getTime());
        endTime.setText(dateFormat.format(now));

        deviceStatusToggle = (ToggleButton) view.findViewById(R.id.device_status_toggle);
        burdenToggle = (ToggleButton) view.findViewById(R.id.burden_toggle);
        processingTimeToggle = (ToggleButton) view.findViewById(R.id.processing_time_toggle);
        effectTimeToggle = (ToggleButton) view.findViewById(R.id.effect_time_toggle);
        descWorkingToggle = (ToggleButton) view.findViewById(R.id.desc_working_toggle);
        failureRateToggle = (ToggleButton) view.findViewById(R.id.failure_rate_toggle);
        // The failure-rate row is hidden in every mode.
        view.findViewById(R.id.toggle_f_layout).setVisibility(View.GONE);
        // Read-only mode hides rows c to e, which matches getSelectedAnalysisItems dropping those
        // codes.
        if (isReadOnly()) {
            view.findViewById(R.id.toggle_c_layout).setVisibility(View.GONE);
            view.findViewById(R.id.toggle_d_layout).setVisibility(View.GONE);
            view.findViewById(R.id.toggle_e_layout).setVisibility(View.GONE);
        }
        final UserBean user = UserManager.getInstance().getUser();
        // Restores the last submitted choice by checking each toggle whose code is in the saved
        // list. A missing or empty list leaves the layout's defaults.
        if (user != null && user.info != null && user.info.behavior != null && user.info.behavior.analysisItems != null) {
            List<String> analysisItems = JsonUtil.fromJsonList(user.info.behavior.analysisItems, new TypeToken<List<String>>() {
            });
            if (analysisItems != null && !analysisItems.isEmpty()) {
                deviceStatusToggle.setChecked(analysisItems.contains("a"));
                burdenToggle.setChecked(analysisItems.contains("b"));
                processingTimeToggle.setChecked(analysisItems.contains("c"));
                effectTimeToggle.setChecked(analysisItems.contains("d"));
                descWorkingToggle.setChecked(analysisItems.contains("e"));
                failureRateToggle.setChecked(analysisItems.contains("f"));
            }
        }

        deviceRoot = view.findViewById(R.id.device_root);
        // The device list is shown only when canSelectDevices allows it, though refreshData fills
        // it either way.
        deviceRoot.setVisibility(canSelectDevices() ? View.VISIBLE : View.GONE);
        deviceContainer = (ViewGroup) view.findViewById(R.id.device_container);
        // One date dialog is created per view and reused by both time fields.
        timePicker = new BottomDateDialog(getContext());
        return view;
    }
}
