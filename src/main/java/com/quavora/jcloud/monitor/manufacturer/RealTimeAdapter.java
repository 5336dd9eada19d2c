/*
 * Feeds the real-time list, which mixes section headings, recent alarms, recent tasks and a
 * register guide as ManufacturerItem rows. getContentViewType maps each item's class to a view
 * type from 1 to 4, and createContentViewHolder inflates the row layout for that type.
 * bindContentViewHolder casts the holder and the item back and fills in the text. The guide row
 * has no data to bind; its click goes straight to the OnGuideClickListener given to the
 * constructor.
 */
package com.quavora.jcloud.monitor.manufacturer;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quavora.jcloud.R;
import com.quavora.jcloud.base.recyclerview.LoadMoreAdapter;
import com.quavora.jcloud.common.bean.RecentAlarmBean;
import com.quavora.jcloud.common.bean.RecentTaskBean;

public class RealTimeAdapter extends LoadMoreAdapter<ManufacturerItem> {

    /**
     * Receives taps on the register guide row.
     */
    private OnGuideClickListener guideListener;

    public RealTimeAdapter(OnGuideClickListener guideListener) {
        this.guideListener = guideListener;
    }

    /**
     * Holder for a heading row, which shows only the section title.
     */
    private class MenuHolder extends ClickableViewHolder {

        TextView titleView;

        public MenuHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.menu_title);
        }
    }

    /**
     * Holder for a recent-alarm row: device image, serial number, alarm id, message and time.
     */
    private class RecentAlarmHolder extends ClickableViewHolder {

        ImageView iconView;
        TextView serialView;
        TextView alarmIdView;
        TextView msgView;
        TextView timeView;

        public RecentAlarmHolder(View itemView) {
            super(itemView);

            iconView = (ImageView) itemView.findViewById(R.id.icon);
            serialView = (TextView) itemView.findViewById(R.id.serial_number);
            alarmIdView = (TextView) itemView.findViewById(R.id.alarm_id);
            msgView = (TextView) itemView.findViewById(R.id.msg);
            timeView = (TextView) itemView.findViewById(R.id.time);
        }
    }

    /**
     * Holder for a recent-task row: id, name, status, time and distance.
     */
    private class RecentTaskHolder extends ClickableViewHolder {
        TextView idView;
        TextView nameView;
        TextView statusView;
        TextView timeView;
        TextView distanceView;

        public RecentTaskHolder(View itemView) {
            super(itemView);
            idView = (TextView) itemView.findViewById(R.id.task_id);
            nameView = (TextView) itemView.findViewById(R.id.name);
            statusView = (TextView) itemView.findViewById(R.id.status);
            timeView = (TextView) itemView.findViewById(R.id.time);
            distanceView = (TextView) itemView.findViewById(R.id.distance);
        }
    }

    /**
     * The click listener is set once, when the holder is created, because the row shows no
     * per-item data and needs no binding.
     */
    private class GuideHolder extends ClickableViewHolder {

        public GuideHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    guideListener.onGuideClick();
                }
            });
        }
    }

    /**
     * Runs only for view type 2, which getContentViewType gives to RecentAlarmBean items, so the
     * cast holds. The serial number goes through a format string resource. Glide loads the cover
     * image centre-cropped with a cross-fade and shows the default machine icon as a placeholder.
     */
    private void bindAlarm(RecentAlarmHolder holder, int position) {
        RecentAlarmBean alarmBean = (RecentAlarmBean) getItem(position);
        holder.serialView.setText(holder.alarmIdView.getResources().getString(R.string.monitor_serial_number_format, alarmBean.serialNumber));
        holder.alarmIdView.setText(alarmBean.id);
        holder.msgView.setText(alarmBean.msg);
        holder.timeView.setText(alarmBean.time);
        Glide.with(holder.iconView.getContext()).load(alarmBean.cover).placeholder(R.drawable.machine_default_icon).centerCrop().crossFade().into(holder.iconView);
    }

    /**
     * Runs only for view type 3, so the item is a RecentTaskBean. The distance goes through a
     * format string resource.
     */
    private void bindTask(RecentTaskHolder holder, int position) {
        RecentTaskBean taskBean = (RecentTaskBean) getItem(position);
        holder.idView.setText(taskBean.id);
        holder.nameView.setText(taskBean.name);
        holder.statusView.setText(taskBean.status);
        holder.timeView.setText(taskBean.time);
        holder.distanceView.setText(holder.distanceView.getResources().getString(R.string.monitor_distance_format, taskBean.distance));
    }

    /**
     * Runs only for view type 1 and shows the HeaderItem's title.
     */
    private void bindMenu(MenuHolder holder, int position) {
        HeaderItem headerItem = (HeaderItem) getItem(position);
        holder.titleView.setText(headerItem.title);
    }

    /**
     * Inflates the row layout for each view type. These numbers must stay in step with
     * getContentViewType and bindContentViewHolder.
     */
    @Override
    protected RecyclerView.ViewHolder createContentViewHolder(ViewGroup parent, int viewType) {
        ClickableViewHolder holder = null;

        switch (viewType) {
            case 1:
                holder = new MenuHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.manufacturer_real_time_menu, parent, false));
                break;
            case 2:
                holder = new RecentAlarmHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.manufacturer_recent_alarm_item, parent, false));
                break;
            case 3:
                holder = new RecentTaskHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.manufacturer_recent_task_item, parent, false));
                break;
            case 4:
                holder = new GuideHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.manufacturer_register_guide_item, parent, false));
                break;
        }

        return holder;
    }

    @Override
    protected void bindContentViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Type 4 has no case because the guide row has nothing to fill in.
        switch (getContentViewType(position)) {
            case 1:
                bindMenu((MenuHolder) holder, position);
                break;
            case 2:
                bindAlarm((RecentAlarmHolder) holder, position);
                break;
            case 3:
                bindTask((RecentTaskHolder) holder, position);
                break;
        }
    }

    /**
     * Picks the view type from the item's class: HeaderItem 1, RecentAlarmBean 2, RecentTaskBean
     * 3, RegisterGuideItem 4, and 0 for any other class.
     */
    @Override
    protected int getContentViewType(int position) {
        int type = 0;

        ManufacturerItem item = getItem(position);
        if (item instanceof HeaderItem) {
            type = 1;
        } else if (item instanceof RecentAlarmBean) {
            type = 2;
        } else if (item instanceof RecentTaskBean) {
            type = 3;
        } else if (item instanceof RegisterGuideItem) {
            type = 4;
        }

        return type;
    }

    /**
     * Implemented by the host to react when the register guide row is tapped.
     */
    public interface OnGuideClickListener {

        void onGuideClick();
    }
}
