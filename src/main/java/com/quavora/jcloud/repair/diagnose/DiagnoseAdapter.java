/*
 * Feeds a list of DiagnoseBean records into the shared expandable list. Each diagnosis becomes one
 * group row, and its AlarmBean entries become child rows. setDiagnoses keeps the raw list and
 * wraps each bean in an ExpandableGroup in the same order, so one group position indexes both
 * diagnoses and groups. Every row, group or child, gets a DiagnoseViewHolder, and the bind hooks
 * cast to it and to the bean type. Clicking a child opens the alarm detail screen, and clicking a
 * group opens the diagnosis screen; both are keyed by the diagnosis id.
 */
package com.quavora.jcloud.repair.diagnose;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.quavora.jcloud.AppConst;
import com.quavora.jcloud.R;
import com.quavora.jcloud.base.expandable.adapter.ExpandableAdapter;
import com.quavora.jcloud.base.expandable.click.listener.OnItemClickListener;
import com.quavora.jcloud.base.expandable.holder.ExpandableViewHolder;
import com.quavora.jcloud.base.expandable.model.ExpandableGroup;
import com.quavora.jcloud.common.bean.AlarmBean;
import com.quavora.jcloud.common.bean.DiagnoseBean;
import com.quavora.jcloud.me.UserManager;
import com.quavora.jcloud.repair.company.DiagnosisActivity;

import java.util.ArrayList;
import java.util.List;

public class DiagnoseAdapter extends ExpandableAdapter {

    private List<DiagnoseBean> diagnoses;
    /**
     * Built by setDiagnoses and null until then; bindDiagnose reads each group's expansion state
     * from it.
     */
    private List<ExpandableGroup<DiagnoseBean, AlarmBean>> groups = null;
    private Context context;
    private LayoutInflater inflater;
    private List<String> roles;

    public DiagnoseAdapter(Context context) {
        // Starts with an empty group list, so nothing shows until setDiagnoses is called.
        super(context, new ArrayList<ExpandableGroup<DiagnoseBean,AlarmBean>>());
        this.context = context;
        inflater = LayoutInflater.from(context);
        roles = UserManager.getInstance().getUser().info.roles;
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onChildClick(int type, int groupPosition, int childPosition, ExpandableViewHolder holder, View view) {
                if (diagnoses != null) {
                    DiagnoseBean diagnoseBean = diagnoses.get(groupPosition);
                    // Ignores a child index with no matching alarm. For example, index 2 is
                    // ignored when the diagnosis holds two alarms (valid indexes 0 and 1), and any
                    // index is ignored when alarms is null or empty.
                    if (diagnoseBean.alarms==null || diagnoseBean.alarms.size()<=0 ||
                            childPosition >= diagnoseBean.alarms.size()
                            ) {
                        return;
                    }
                    AlarmBean alarmBean = diagnoseBean.alarms.get(childPosition);
                    DiagnoseAlarmDetailsActivity.startDetails(context, diagnoseBean.id, alarmBean.id);
                }
            }

            @Override
            public void onGroupClick(int type, int groupPosition, ExpandableViewHolder holder, View view) {
                // Looks up the diagnosis by group position, which matches because groups were
                // built from diagnoses in the same order.
                if (diagnoses != null) {
                    DiagnoseBean diagnoseBean = diagnoses.get(groupPosition);
                    DiagnosisActivity.startCnc(context, diagnoseBean.id);
                }
            }
        });
    }

    @Override
    public ExpandableViewHolder onCreateHolder(Context context, View itemView, int viewType) {
        // Delegates to createViewHolder, so the base adapter gets a DiagnoseViewHolder for both
        // row kinds; the casts in onBindChild and onBindGroup rely on this.
        return createViewHolder(context, itemView, viewType);
    }

    @Override
    public View createGroupView(ViewGroup parent) {
        return inflater.inflate(R.layout.repair_diagnose_adapter, parent, false);
    }

    @Override
    public View createChildView(ViewGroup parent) {
        return inflater.inflate(R.layout.repair_diagnose_alarm_item_adapter, parent, false);
    }

    @Override
    public void onBindChild(ExpandableViewHolder viewHolder, int itemPosition, int groupPosition, int childPosition, Object alarmJSONObject) {
        bindAlarm((DiagnoseViewHolder) viewHolder, itemPosition, groupPosition, childPosition,
                (AlarmBean) alarmJSONObject);
    }

    @Override
    public void onBindGroup(ExpandableViewHolder viewHolder, int itemPosition, int groupPosition, Object diagnoseJSONObject) {
        bindDiagnose((DiagnoseViewHolder) viewHolder, itemPosition, groupPosition,
                (DiagnoseBean) diagnoseJSONObject);
    }

    public DiagnoseViewHolder createViewHolder(Context context, View itemView, int viewType) {
        return new DiagnoseViewHolder(context, itemView, viewType);
    }

    public void bindAlarm(DiagnoseViewHolder holder, int itemPosition, int groupPosition, int childPosition, AlarmBean alarm) {
        holder.alarmViews.codeView.setText(alarm.code);
        holder.alarmViews.durationView.setText(alarm.duration);
        holder.alarmViews.msgView.setText(alarm.msg);
        // The action label is the same fixed string for every alarm and is not taken from the
        // bean.
        holder.alarmViews.operationView.setText(R.string.repair_recover_suggest);
    }

    public void setDiagnoses(List<DiagnoseBean> diagnoses) {
        this.diagnoses = diagnoses;
        this.groups = new ArrayList<ExpandableGroup<DiagnoseBean, AlarmBean>>();
        // diagnoses must be non-null; an empty list yields no groups and an empty list view.
        for (DiagnoseBean bean: diagnoses) {
            ExpandableGroup<DiagnoseBean, AlarmBean> group;
            // A diagnosis whose alarms are null or empty gets a fresh empty child list and false
            // as the third argument. One with alarms shares its own list and passes true, so three
            // alarms give a group with those three children.
            if (bean.alarms == null || bean.alarms.size() == 0) {
                group = new ExpandableGroup<>(bean, new ArrayList<AlarmBean>(), false);
            } else {
                group = new ExpandableGroup<>(bean, bean.alarms, true);
            }
            groups.add(group);
        }
        // Hands the rebuilt groups to the base adapter, replacing whatever was shown before.
        setGroups(groups);
    }

    public void bindDiagnose(DiagnoseViewHolder holder, int itemPosition, int groupPosition, DiagnoseBean diagnose) {
        holder.diagnoseViews.nameView.setText(diagnose.name);
        AppConst.setStateBackground(holder.diagnoseViews.stateIcon, diagnose.state);
        Glide.with(context).load(diagnose.typePic).centerCrop().into(holder.diagnoseViews.picView);
        // Requires setDiagnoses to have run, since groups is null before that. Both branches set
        // the same visible label; only the arrow differs, pointing down while the group is
        // expanded and using the right-arrow selector otherwise.
        if (groups.get(groupPosition).getState().isExpanded()) {
            holder.diagnoseViews.operationView.setVisibility(View.VISIBLE);
            holder.diagnoseViews.operationView.setText(R.string.repair_diagnose);
            holder.diagnoseViews.operationIcon.setImageResource(R.drawable.list_icon_down_default);
        } else {
            holder.diagnoseViews.operationView.setVisibility(View.VISIBLE);
            holder.diagnoseViews.operationView.setText(R.string.repair_diagnose);
            holder.diagnoseViews.operationIcon.setImageResource(R.drawable.me_right_arrow_selector);
        }
    }
}
