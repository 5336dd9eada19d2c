/*
 * Shows the manufacturer early-warning dashboard: a table of maintenance warnings plus bar charts
 * of top alarms and top repairs, all filled from one request. onCreateView binds the views and
 * uses the current user's roles to choose between the search box and the register entry.
 * onActivityCreated makes the first request once those views exist, and swipe-to-refresh repeats
 * it. The response is split by the keys "list", "alarmTop" and "maintainTop" into three lists,
 * each shown by its own method.
 */
package com.quavora.jcloud.monitor.manufacturer;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.quavora.jcloud.AppConst;
import com.quavora.jcloud.BaseFragment;
import com.quavora.jcloud.R;
import com.quavora.jcloud.api.ApiClient;
import com.quavora.jcloud.base.okhttp.BaseRequest;
import com.quavora.jcloud.base.util.JsonUtil;
import com.quavora.jcloud.base.util.ToastUtil;
import com.quavora.jcloud.common.bean.AlarmCountBean;
import com.quavora.jcloud.common.bean.RepairCountBean;
import com.quavora.jcloud.common.bean.RepairWarningBean;
import com.quavora.jcloud.common.bean.UserBean;
import com.quavora.jcloud.common.chart.HorBarChart;
import com.quavora.jcloud.me.UserManager;

import java.util.List;

import org.json.JSONObject;

public class EarlyWarningFragment extends BaseFragment
        implements View.OnClickListener {
    private SwipeRefreshLayout swipeRefresh;

    private EditText searchEdit;

    private TableLayout warningTable;

    private HorBarChart alarmChart;
    private HorBarChart repairChart;

    /**
     * The load starts here because onCreateView has already bound the table and charts that the
     * callback fills.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        loadWarnings();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.manufacturer_early_warning_fragment,
                container,
                false);
        view.findViewById(R.id.search).setOnClickListener(this);
        View searchLayout = view.findViewById(R.id.search_layout);
        View registerLayout = view.findViewById(R.id.register_layout);

        // plain users get the register entry instead of the search box
        UserBean user = UserManager.getInstance().getUser();
        // Only a user whose roles contain ROLE_USER is switched over; a missing user, info or role
        // list keeps the search box.
        if (user != null
                && user.info != null
                && user.info.roles != null
                && AppConst.containsRole(user.info.roles, "ROLE_USER")) {
            searchLayout.setVisibility(View.GONE);
            registerLayout.setVisibility(View.VISIBLE);
            registerLayout.setOnClickListener(this);
        }
        this.searchEdit = view.findViewById(R.id.search_edit);

        this.swipeRefresh = view.findViewById(R.id.swipe_refresh);
        this.swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadWarnings();
            }
        });
        this.warningTable = view.findViewById(R.id.maintenance_warning_table);
        this.alarmChart = view.findViewById(R.id.alarm_chart);
        // The alarm and repair charts share one chart type and are told apart only by bar colour.
        this.alarmChart.setBarColor(getResources().getColor(R.color.monitor_early_warning_alarm_bar_color));

        this.repairChart = view.findViewById(R.id.repair_chart);
        this.repairChart.setBarColor(getResources().getColor(R.color.monitor_early_warning_repair_bar_color));

        return view;
    }

    private View.OnClickListener rowClickListener =
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            };

    /**
     * A null list leaves the table as it was; an empty list leaves just the header. The table is
     * cleared first so that refreshes do not accumulate rows.
     */
    private void showWarningTable(List<RepairWarningBean> warningBeans) {
        if (warningBeans != null) {
            this.warningTable.removeAllViews();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            View header = inflater.inflate(R.layout.manufacturer_early_warning_table_header,
                    this.warningTable,
                    false);
            this.warningTable.addView(header);
            // The device column shows bean.id, and boot hours go through the monitor_hour_format
            // string.
            for (RepairWarningBean bean : warningBeans) {
                View row = inflater.inflate(R.layout.manufacturer_early_warning_table_row,
                        this.warningTable,
                        false);
                ((TextView) row.findViewById(R.id.device_name)).setText(bean.id);
                ((TextView) row.findViewById(R.id.last_repair_time)).setText(bean.lastMaintain);
                ((TextView) row.findViewById(R.id.boot_hour)).setText(getString(R.string.monitor_hour_format,
                        bean.countBoot));
                row.findViewById(R.id.repair_record).setOnClickListener(this.rowClickListener);

                this.warningTable.addView(row);
            }
        }
    }

    private void loadWarnings() {
        ApiClient.getManufacturerWarnings(new BaseRequest.ResponseCallback() {
            // Only turns the spinner off if it is showing, since the first load did not come from
            // a swipe.
            private void stopRefreshing() {
                if (swipeRefresh.isRefreshing())
                    swipeRefresh.setRefreshing(false);
            }

            @Override
            public void onFailure(int statusCode, String message) {
                ToastUtil.showToast(message);
                stopRefreshing();
            }

            @Override
            public void onSuccess(String response) {
                // Sections are parsed and shown in order: table, alarms, then repairs. An
                // exception in any step skips the remaining sections.
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    String warning = jsonObject.optString("list");
                    List<RepairWarningBean> warningList =
                            JsonUtil.fromJsonList(warning,
                                    new TypeToken<List<RepairWarningBean>>() {
                                    });
                    showWarningTable(warningList);

                    String alarmCount = jsonObject.optString("alarmTop");
                    List<AlarmCountBean> counts =
                            JsonUtil.fromJsonList(alarmCount,
                                    new TypeToken<List<AlarmCountBean>>() {
                                    });
                    showAlarmChart(counts);

                    String repairCount = jsonObject.optString("maintainTop");
                    List<RepairCountBean> repairCounts =
                            JsonUtil.fromJsonList(repairCount,
                                    new TypeToken<List<RepairCountBean>>() {
                                    });
                    showRepairChart(repairCounts);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Reached after both a full parse and a caught exception, so the spinner always
                // stops on success.
                stopRefreshing();
            }
        });
    }

    /**
     * A null list keeps the chart's previous data.
     */
    private void showAlarmChart(List<AlarmCountBean> counts) {
        if (counts != null) {
            this.alarmChart.setData(counts);
        }
    }

    private void showRepairChart(List<RepairCountBean> counts) {
        if (counts != null) {
            this.repairChart.setData(counts);
        }
    }

    /**
     * Search opens SearchActivity with the trimmed serial and ignores blank input. Register hands
     * off to startRegister, which picks either the form or the review screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search:
                String sn = this.searchEdit.getText().toString().trim();
                if (!TextUtils.isEmpty(sn)) {
                    SearchActivity.start(getContext(), sn);
                }
                break;

            case R.id.register_layout:
                ManufacturerRegisterActivity.startRegister(getContext());
                break;
        }
    }
}
