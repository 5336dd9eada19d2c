/*
 * Feeds a ListView with one row per machine in a group, and also owns two list headers: a summary
 * table and a two-page pager that holds a web chart and a short quantity table. Every figure comes
 * from the GroupRealTimeBean given to setData, which refills the rows and then rebinds both
 * headers from the stored bean. The pager pages also read that same field when they are built, so
 * pages created before any data arrive show no figures until the next setData. The bootMode flag
 * is fixed at construction and switches labels, columns and chart source between boot/fault
 * figures and quantity/cut-rate figures. The locked flag blocks the row and thumbnail clicks but
 * not the camera button.
 */
package com.quavora.jcloud.monitor.group;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quavora.jcloud.AppConst;
import com.quavora.jcloud.R;
import com.quavora.jcloud.common.bean.CNCBean;
import com.quavora.jcloud.common.bean.GroupQuantityBean;
import com.quavora.jcloud.common.bean.GroupRealTimeBean;
import com.quavora.jcloud.api.ApiClient;
import com.quavora.jcloud.base.util.JsonUtil;
import com.quavora.jcloud.monitor.MonitorManager;
import com.quavora.jcloud.monitor.common.TableDialog;
import com.quavora.jcloud.monitor.machine.MachineDescActivity;
import com.quavora.jcloud.monitor.machine.MachineMonitorActivity;
import com.quavora.jcloud.repair.company.DiagnosisActivity;

public class GroupRealTimeAdapter extends ArrayAdapter<CNCBean> {
    private boolean bootMode;
    /**
     * Latest bean from setData. The headers, the inline table, the dialog table and the chart all
     * read it, and it stays null until the first non-null setData.
     */
    private GroupRealTimeBean data;
    private ListView listView;
    private PagerHolder chartHeader;
    private TableHeaderHolder headerTable;
    private TableDialog scanDialog;
    private boolean locked;
    /**
     * Reads the row's bean from the plain tag that getView puts on the bottom layout. Does nothing
     * while locked. The last argument is 0 here and 3 for the camera button.
     */
    private View.OnClickListener machineClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!locked) {
                CNCBean bean = (CNCBean) v.getTag();
                MachineMonitorActivity.start(v.getContext(), bean.id, bean.name, 0);
            }
        }
    };
    private View.OnClickListener iconClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!locked) {
                // Uses a keyed tag rather than the plain one, because Glide keeps its own request
                // in the plain tag of the ImageView it loads into.
                CNCBean bean = (CNCBean) v.getTag(R.id.real_time_adapter_icon_tag);
                // Alarm-state machines go to diagnosis, and every other state goes to the machine
                // description.
                if (AppConst.isAlarmState(bean.state)) {
                    DiagnosisActivity.startCnc(v.getContext(), bean.id);
                } else {
                    MachineDescActivity.start(v.getContext(), bean.id, bean.name);
                }
            }
        }
    };
    private View.OnClickListener cameraClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Unlike the two listeners above, this one ignores locked.
            CNCBean bean = (CNCBean) v.getTag();
            MachineMonitorActivity.start(v.getContext(), bean.id, bean.name, 3);
        }
    };

    /**
     * Both headers are inflated against the list without being attached, then handed to
     * addHeaderView. The table header is added first, so it sits above the chart pager. Build this
     * adapter before calling setAdapter on the list, because older platform versions reject
     * addHeaderView once an adapter is set.
     */
    public GroupRealTimeAdapter(ListView listView, boolean bootMode, boolean locked) {
        // The resource id is 0 because getView inflates its own row layout, and ArrayAdapter only
        // uses this id in its default getView.
        super(listView.getContext(), 0);
        this.listView = listView;
        this.bootMode = bootMode;
        this.locked = locked;

        View header = LayoutInflater.from(getContext()).inflate(R.layout.group_real_time_header_table,
                listView, false);
        headerTable = new TableHeaderHolder(header);
        this.listView.addHeaderView(header);
        header = LayoutInflater.from(getContext()).inflate(R.layout.group_real_time_header_chart,
                listView, false);
        chartHeader = new PagerHolder(header);
        this.listView.addHeaderView(header);
        scanDialog = new TableDialog(getContext());
    }

    private class TableHeaderHolder {
        TextView firstTitle;
        TextView firstValue;
        TextView processingTime;
        TextView thirdTitle;
        TextView thirdValue;
        TextView faultText;
        TextView runInfo;
        TextView freeInfo;
        TextView alarmInfo;
        TextView offInfo;


        public TableHeaderHolder(View view) {
            firstTitle = (TextView) view.findViewById(R.id.first_title);
            // In boot mode the first and third header cells show boot and fault time instead of
            // the layout's default titles.
            if (bootMode) {
                firstTitle.setText(R.string.monitor_boot_time);
            }
            firstValue = (TextView) view.findViewById(R.id.first_value);
            processingTime = (TextView) view.findViewById(R.id.processing_time);
            thirdTitle = (TextView) view.findViewById(R.id.third_title);
            if (bootMode) {
                thirdTitle.setText(R.string.monitor_fault_time);
            }
            thirdValue = (TextView) view.findViewById(R.id.third_value);
            faultText = (TextView) view.findViewById(R.id.fault);

            runInfo = (TextView) view.findViewById(R.id.run_info);
            freeInfo = (TextView) view.findViewById(R.id.free_info);
            alarmInfo = (TextView) view.findViewById(R.id.alarm_info);
            offInfo = (TextView) view.findViewById(R.id.off_info);
        }
    }

    private class PagerHolder {
        TextView lastUpdateText;
        View firstIndicator;
        View secondIndicator;
        ViewPager viewPager;

        public PagerHolder(View view) {
            lastUpdateText = (TextView) view.findViewById(R.id.last_monitor_time);
            firstIndicator = view.findViewById(R.id.first_indicator);
            // Starts selected to match page 0, which the pager shows first.
            firstIndicator.setSelected(true);
            secondIndicator = view.findViewById(R.id.second_indicator);
            viewPager = (ViewPager) view.findViewById(R.id.view_pager);
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int state) {

                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Only positions 0 and 1 can occur, since getCount returns 2.
                    switch (position) {
                        case 0:
                            PagerHolder.this.firstIndicator.setSelected(true);
                            PagerHolder.this.secondIndicator.setSelected(false);
                            break;
                        case 1:
                            PagerHolder.this.firstIndicator.setSelected(false);
                            PagerHolder.this.secondIndicator.setSelected(true);
                            break;
                        default:
                            break;
                    }
                }
            });
            // Page 0 shows the chart web page, page 1 the quantity table
            viewPager.setAdapter(new PagerAdapter() {
                @Override
                public Object instantiateItem(ViewGroup container, int position) {
                    View child = null;
                    switch (position) {
                        case 0:
                            WebView webView = MonitorManager.createWebView(container.getContext(), container);
                            // The chart page depends on bootMode, so the script data that
                            // loadChart later injects must match that page.
                            webView.loadUrl(ApiClient.baseUrl + (bootMode ? "/chart/real_a_area_fix.html" : "/chart/real_time.html"));
                            webView.setWebViewClient(new WebViewClient() {
                                @Override
                                public void onPageFinished(WebView view, String url) {
                                    // Once the page has loaded, the data is pushed into it. If
                                    // data is still null, loadChart catches the exception and the
                                    // chart stays empty until setData calls loadChart again.
                                    loadChart(view);
                                }
                            });
                            child = webView;
                            break;
                        case 1:
                            child = LayoutInflater.from(container.getContext()).inflate(R.layout
                                            .group_real_time_middle_table,
                                    container, false);
                            initTable(child);
                            break;
                        default:
                            break;
                    }
                    container.addView(child);
                    return child;
                }

                @Override
                public void destroyItem(ViewGroup container, int position, Object object) {
                    container.removeView((View) object);
                }

                @Override
                public boolean isViewFromObject(View view, Object object) {
                    // Each page's key object is its own view, as returned by instantiateItem.
                    return view == object;
                }

                @Override
                public int getCount() {
                    return 2;
                }
            });
        }
    }

    /**
     * Rebuilds the pager's inline table from data and wires its scan-all button to the full-list
     * dialog.
     */
    private void initTable(View view) {
        View scanAll = view.findViewById(R.id.scan_all);
        scanAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The builder reads data only when the dialog builds its rows, so it lists every
                // entry of the bean current at the time of the click.
                scanDialog.showTable(new TableDialog.TableBuilder() {
                    @Override
                    public void addHeader(TableLayout tableLayout) {
                        addTableHeader(tableLayout);
                    }

                    @Override
                    public void addRows(TableLayout tableLayout) {
                        if (data != null && data.quantityList != null) {
                            for (GroupQuantityBean quantityBean : data.quantityList) {
                                addTableRow(quantityBean, tableLayout);
                            }
                        }
                    }
                });
            }
        });
        TableLayout tableLayout = (TableLayout) view.findViewById(R.id.table_layout);
        // Clearing first keeps a repeat call from bindChartHeader from stacking a second header
        // and more rows.
        tableLayout.removeAllViews();
        addTableHeader(tableLayout);
        // Only the first three rows are shown inline; the full list opens in the dialog
        if (data != null && data.quantityList != null) {
            // For example, with five entries, counts 1 to 3 add rows and count 4 returns, so the
            // fifth entry is never reached.
            int count = 0;
            for (GroupQuantityBean quantityBean : data.quantityList) {
                count++;
                if (count <= 3) {
                    addTableRow(quantityBean, tableLayout);
                } else {
                    return;
                }
            }
        }
    }

    /**
     * Calls the page's showEChart function through a javascript: URL with two arrays. In boot mode
     * it passes the hourly boot and cut lists as their string forms; otherwise it passes the
     * hourly quantity and cut lists after converting them with JsonUtil.toJson2.
     */
    private void loadChart(WebView webView) {
        try {
            String command;
            if (bootMode) {
                command = "javascript:showEChart(" + data.bootTimeHourList + ", " +
                        data.cutTimeHourList + ")";
            } else {
                command = "javascript:showEChart(" + JsonUtil.toJson2(data.quantityHourList) + ", " +
                        JsonUtil.toJson2(data.cutTimeHourList) + ")";
            }
            webView.loadUrl(command);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class ViewHolder {
        ImageView thumbnail;
        View cameraButton;
        ImageView statusIcon;
        View statusView;
        TextView nameText;
        TextView firstValue;
        TextView processingTime;
        TextView thirdValue;
        TextView fourthValue;
        View bottomLayout;

        /**
         * Looks up the views and sets listeners once per inflated row. Only the tags change on
         * each bind, so one listener instance serves every row.
         */
        public ViewHolder(View view) {
            thumbnail = (ImageView) view.findViewById(R.id.image);
            cameraButton = view.findViewById(R.id.camera);
            statusIcon = (ImageView) view.findViewById(R.id.status_icon);
            statusView = view.findViewById(R.id.status);
            nameText = (TextView) view.findViewById(R.id.name);
            firstValue = (TextView) view.findViewById(R.id.item_first_value);
            processingTime = (TextView) view.findViewById(R.id.processing_time);
            thirdValue = (TextView) view.findViewById(R.id.item_third_value);
            fourthValue = (TextView) view.findViewById(R.id.item_fourth_value);
            bottomLayout = view.findViewById(R.id.bottom_layout);

            if (bootMode) {
                ((TextView) view.findViewById(R.id.item_first_title)).setText(R.string.monitor_boot_time);
                ((TextView) view.findViewById(R.id.item_third_title)).setText(R.string.monitor_fault_time);
                ((TextView) view.findViewById(R.id.item_fourth_title)).setText(R.string.monitor_fault);
            }

            thumbnail.setOnClickListener(iconClickListener);
            cameraButton.setOnClickListener(cameraClickListener);
            bottomLayout.setOnClickListener(machineClickListener);
        }
    }

    /**
     * Passing tableLayout as the root attaches the header directly. After removeAllViews the
     * header is the first child, so the title lookups find its cells.
     */
    private void addTableHeader(TableLayout tableLayout) {
        LayoutInflater.from(tableLayout.getContext()).inflate(R.layout
                .group_real_time_middle_table_header, tableLayout);
        if (bootMode) {
            ((TextView) tableLayout.findViewById(R.id.second_column_title)).setText(R.string.monitor_boot);
            ((TextView) tableLayout.findViewById(R.id.third_column_title)).setText(R.string.home_menu_working);
        }
    }

    /**
     * Boot mode fills the columns with time, boot time and cut time; otherwise with time, cut time
     * and quantity.
     */
    private void addTableRow(GroupQuantityBean quantityBean, TableLayout tableLayout) {
        View row = LayoutInflater.from(getContext()).inflate(R.layout
                .group_real_time_middle_table_row, tableLayout, false);
        TextView text = (TextView) row.findViewById(R.id.time);
        text.setText(quantityBean.time);
        text = (TextView) row.findViewById(R.id.second_column_value);
        text.setText(bootMode ? quantityBean.bootTime : quantityBean.cutTime);
        text = (TextView) row.findViewById(R.id.third_column_value);
        text.setText(bootMode ? quantityBean.cutTime : quantityBean.quantity);
        tableLayout.addView(row);
    }

    /**
     * Relies on the pager's children being in page order, with child 0 the web view and child 1
     * the table. Any exception from this is caught in setData.
     */
    private void bindChartHeader(PagerHolder pagerHolder) {
        if (data != null) {
            pagerHolder.lastUpdateText.setText(
                    pagerHolder.lastUpdateText.getResources().getString(
                            R.string.monitor_last_update_time_format, data.lastTime));
            loadChart((WebView) pagerHolder.viewPager.getChildAt(0));
            initTable(pagerHolder.viewPager.getChildAt(1));
        }
    }

    /**
     * Values are joined with a unit before styling. For example, a boot time of 8 becomes "8h" and
     * a cut rate of 75 becomes "75%".
     */
    private void bindTableHeader(TableHeaderHolder holder) {
        if (data != null) {
            String faultText = getContext().getString(R.string.monitor_fault_format);
            if (bootMode) {
                holder.firstValue.setText(MonitorManager.buildBigSpannable(data.bootTime + "h"));
                holder.thirdValue.setText(MonitorManager.buildBigSpannable(data.faultTime + "h"));
                holder.faultText.setText(MonitorManager.buildBigSpannable(data.fault + faultText));
            } else {
                holder.firstValue.setText(MonitorManager.buildBigSpannable(data.quantity +
                        getContext().getString(R.string.monitor_yield_format)));
                holder.thirdValue.setText(MonitorManager.buildBigSpannable(data.cutRate + "%"));
                holder.faultText.setText(MonitorManager.buildBigSpannable(data.fault + faultText));
            }
            holder.processingTime.setText(MonitorManager.buildBigSpannable(data.cutTime + "h"));
            // The four status counts come from data.states. If states is null, binding stops here
            // with an exception that setData catches, and the chart header is then left unbound.
            holder.runInfo.setText(holder.runInfo.getResources().getString(R.string.monitor_status_run_format,
                    data.states.run));
            holder.freeInfo.setText(holder.freeInfo.getResources().getString(R.string.monitor_status_free_format,
                    data.states.free));
            holder.alarmInfo.setText(holder.alarmInfo.getResources().getString(R.string.monitor_status_alarm_format,
                    data.states.fault));
            holder.offInfo.setText(holder.offInfo.getResources().getString(R.string.monitor_status_off_format,
                    data.states.off));
        }
    }

    /**
     * A null bean is ignored and the previous content stays. Otherwise the bean is stored first,
     * so the header binders and any later page creation see it.
     */
    public void setData(GroupRealTimeBean data) {
        if (data != null) {
            try {
                this.data = data;
                if (data.cnc != null) {
                    // Turning off auto-notify lets clear and addAll run as one update. The single
                    // notifyDataSetChanged also turns ArrayAdapter's auto-notify back on.
                    setNotifyOnChange(false);
                    clear();
                    addAll(data.cnc);
                    notifyDataSetChanged();
                }
                // The headers rebind even when the bean has no machine list, in which case the
                // previous rows stay.
                bindTableHeader(headerTable);
                bindChartHeader(chartHeader);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setLastUpdateTime(String time) {
        // Overwrites the formatted "last update" text that bindChartHeader set. The next setData
        // replaces it again.
        chartHeader.lastUpdateText.setText(time);
    }

    public boolean isScanning() {
        // True while the full-table dialog opened by scan-all is showing.
        return scanDialog.isShowing();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only newly inflated rows get a ViewHolder. Recycled rows reuse the one stored in their
        // plain tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.group_real_time_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CNCBean cncBean = getItem(position);
        // Tags are set again on every bind because a recycled row still carries the bean of its
        // previous position.
        holder.thumbnail.setTag(R.id.real_time_adapter_icon_tag, cncBean);
        holder.cameraButton.setTag(cncBean);
        holder.bottomLayout.setTag(cncBean);
        // Shows the default machine icon until the picture loads, and if it fails to load.
        Glide.with(holder.thumbnail.getContext()).load(cncBean.typePic).placeholder(R.drawable.machine_default_icon).centerCrop().crossFade().into(holder.thumbnail);
        holder.statusIcon.setVisibility(AppConst.isAlarmState(cncBean.state) ? View.VISIBLE : View.GONE);
        AppConst.setStateBackground(holder.statusView, cncBean.state);
        holder.nameText.setText(cncBean.name);
        // The camera button shows only when the camera count is positive.
        holder.cameraButton.setVisibility(cncBean.camera > 0 ? View.VISIBLE : View.GONE);
        holder.processingTime.setText(MonitorManager.buildSpannable(cncBean.cutTime + "h", false));
        // The item columns follow the same mode split as the summary header, but use
        // buildSpannable with false instead of the big style.
        if (bootMode) {
            holder.firstValue.setText(MonitorManager.buildSpannable(cncBean.bootTime + "h", false));
            holder.thirdValue.setText(MonitorManager.buildSpannable(cncBean.faultTime + "h", false));
            holder.fourthValue.setText(MonitorManager.buildSpannable(cncBean.fault + getContext().getString(R.string.monitor_fault_format), false));
        } else {
            holder.firstValue.setText(cncBean.quantity);
            holder.thirdValue.setText(MonitorManager.buildSpannable(cncBean.bootTime + "h", false));
            holder.fourthValue.setText(MonitorManager.buildSpannable(cncBean.cutRate + "%", false));
        }
        return convertView;
    }
}
