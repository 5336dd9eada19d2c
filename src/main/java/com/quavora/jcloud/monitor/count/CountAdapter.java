/*
 * Feeds a ListView with one row per CNCBean from a CountBean, and puts two header views above the
 * rows. The first header is a CountStatisticalLayout with totals and date navigation. The second
 * is a container holding the CountALayout to CountELayout panels, in the order returned by
 * MonitorManager.getCountItemList(). The constructor attaches both headers. After that,
 * bindCountBean replaces the rows, passes the totals to the statistical layout, and rebuilds or
 * rebinds the panels. Date changes and the hosting fragment flow through CountAdapterListener, and
 * the date getters read back what the statistical layout holds. bootMode picks which figures the
 * rows show.
 */
package com.quavora.jcloud.monitor.count;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quavora.jcloud.AppConst;
import com.quavora.jcloud.BaseFragment;
import com.quavora.jcloud.R;
import com.quavora.jcloud.common.bean.CNCBean;
import com.quavora.jcloud.common.bean.CountBean;
import com.quavora.jcloud.monitor.MonitorManager;
import com.quavora.jcloud.monitor.machine.MachineDescActivity;
import com.quavora.jcloud.monitor.machine.MachineMonitorActivity;

import java.util.ArrayList;
import java.util.List;

public class CountAdapter extends ArrayAdapter<CNCBean> {
	/**
	 * Keys of the panels now attached to headerContainer, in display order. refreshHeaders
	 * compares them with the latest key list to decide whether the container must be rebuilt.
	 */
	private     List<String>            headerKeys = new ArrayList<>();      // 头部的视图key
	private     boolean                 bootMode;                            // 开关机模式
	private     CountAdapterListener    callback;                            // 接口
	/**
	 * Last non-null bean passed to bindCountBean. It is null until then, and refreshHeaders does
	 * nothing while it is null.
	 */
	private     CountBean               countBean;                           // 统计类
	private     ViewGroup               headerContainer;                     // 头部容器
	private     CountStatisticalLayout  statisticalLayout;                   // 统计布局
	/**
	 * Each panel is inflated once here and reused, so a rebuild only detaches these same views and
	 * reattaches them in the new order.
	 */
	private     CountALayout            layoutA;
	private     CountBLayout            layoutB;
	private     CountCLayout            layoutC;
	private     CountDLayout            layoutD;
	private     CountELayout            layoutE;

	public CountAdapter(ListView listView, boolean bootMode, CountAdapterListener callback) {
		super(listView.getContext(), 0);
		this.callback = callback;
		this.bootMode = bootMode;
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// The ListView is passed as parent only for layout params; the view is then added as a
		// header, so it scrolls with the rows.
		View firstHeader = inflater.inflate(R.layout.count_header_first, listView, false);
		listView.addHeaderView(firstHeader);
		statisticalLayout = (CountStatisticalLayout) firstHeader.findViewById(R.id.statistical_layout);
		// Routes the statistical layout's date events and fragment lookups to this adapter's own
		// listener.
		statisticalLayout.setup(bootMode, new CountStatisticalLayout.DateCallback() {
			@Override
			public void onDateChanged() {
				CountAdapter.this.callback.onDateChanged();
			}

			@Override
			public BaseFragment getFragment() {
				return CountAdapter.this.callback.getFragment();
			}
		});

		headerContainer = (ViewGroup) inflater.inflate(R.layout.count_header_second, listView, false);
		listView.addHeaderView(headerContainer);

		// Inflated against headerContainer without attaching; refreshHeaders adds each one only
		// when its key is in the selected list.
		layoutA = (CountALayout) inflater.inflate(R.layout.count_header_a, headerContainer, false);
		layoutB = (CountBLayout) inflater.inflate(R.layout.count_header_b, headerContainer, false);
		layoutC = (CountCLayout) inflater.inflate(R.layout.count_header_c, headerContainer, false);
		layoutD = (CountDLayout) inflater.inflate(R.layout.count_header_d, headerContainer, false);
		layoutE = (CountELayout) inflater.inflate(R.layout.count_header_e, headerContainer, false);
	}

	/**
	 * 刷新表头
	 */
	private void refreshHeaders() {
		if (countBean != null) {
			List<String> itemKeys = MonitorManager.getCountItemList();
			// List.equals is order-sensitive, so reordering the same keys also triggers a rebuild.
			// For example, with [a, b] attached and [b, a] requested, the container is cleared and
			// the panels are added back as b then a.
			boolean rebuild = !headerKeys.equals(itemKeys);
			if (rebuild) {
				headerContainer.removeAllViews();
				headerKeys.clear();
				headerKeys.addAll(itemKeys);
			}
			// On a rebuild, each known key adds its panel in list order; otherwise only fresh data
			// is pushed into the attached panels. Unknown keys are skipped. Each panel view exists
			// once, so a key should appear at most once in the list.
			for (int index = 0; index < itemKeys.size(); index++) {
				String type = itemKeys.get(index);
				switch (type) {
					case "a":
						if (rebuild)
							headerContainer.addView(layoutA);
						layoutA.setCountBean(countBean.a);
						break;
					case "b":
						if (rebuild)
							headerContainer.addView(layoutB);
						layoutB.setCountBean(countBean.b);
						break;
					case "c":
						if (rebuild)
							headerContainer.addView(layoutC);
						layoutC.setCountBean(countBean.c);
						break;
					case "d":
						if (rebuild)
							headerContainer.addView(layoutD);
						layoutD.setCountBean(countBean.d);
						break;
					case "e":
						if (rebuild)
							headerContainer.addView(layoutE);
						layoutE.setCountBean(countBean.e);
						break;
				}
			}
		}
	}

	/**
	 * 获取开始日期
	 *
	 * @return String
	 */
	public String getStartTime() {
		return statisticalLayout.getStartTime();
	}

	/**
	 * 应用意图
	 *
	 * @param intent 带有日期信息的意图
	 */
	public void applyIntent(Intent intent) {
		statisticalLayout.setDateFromIntent(intent);
	}

	/**
	 * 绑定统计数据
	 *
	 * @param countBean 统计类
	 */
	public void bindCountBean(CountBean countBean) {
		// A null bean is ignored, and the previous rows, totals and panels stay as they were.
		if (countBean != null) {
			this.countBean = countBean;
			// When cnc is null the old rows are kept, while totals and panels are still refreshed
			// from the new bean.
			if (countBean.cnc != null) {
				// With auto-notify off, clear and addAll skip their own notifications, leaving a
				// single explicit notifyDataSetChanged. In ArrayAdapter that call also turns
				// auto-notify back on.
				setNotifyOnChange(false);
				clear();
				addAll(countBean.cnc);
				notifyDataSetChanged();
			}
			// A null statistical part makes the statistical layout hide itself.
			statisticalLayout.setData(this.countBean.statistical);
			refreshHeaders();
		}
	}

	/**
	 * 获取结束时间
	 *
	 * @return String
	 */
	public String getEndTime() {
		return statisticalLayout.getEndTime();
	}

	/**
	 * 获取时间类型
	 *
	 * @return String
	 */
	public String getTimeType() {
		return statisticalLayout.getTimeType();
	}

	/**
	 * 单元点击事件
	 */
	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Row click targets carry the CNCBean as their plain tag, which getView resets on
			// every bind.
			CNCBean bean = (CNCBean) v.getTag();
			MachineMonitorActivity.start(v.getContext(), bean.id, bean.name, 1);
		}
	};

	/**
	 * 单元图片点击事件
	 */
	private View.OnClickListener itemDescListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The icon stores the bean under a keyed tag rather than its plain tag.
			CNCBean bean = (CNCBean) v.getTag(R.id.real_time_adapter_icon_tag);
			MachineDescActivity.start(v.getContext(), bean.id, bean.name);
		}
	};

	/**
	 * 摄像点击事件
	 */
	private View.OnClickListener cameraClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Opens the same monitor screen as the row click, but passes 3 instead of 1 as the
			// last argument.
			CNCBean bean = (CNCBean) v.getTag();
			MachineMonitorActivity.start(v.getContext(), bean.id, bean.name, 3);
		}
	};

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// View recycling: a new row view keeps its ViewHolder as its plain tag, and recycled views
		// read it back from there. The row root's plain tag must therefore stay the holder.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_real_time_item, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CNCBean item = getItem(position);
		// Glide shows the placeholder until typePic loads, and loading into a recycled ImageView
		// replaces that view's earlier request.
		Glide.with(holder.icon.getContext()).load(item.typePic).placeholder(R.drawable.machine_default_icon)
				.centerCrop().crossFade().into(holder.icon);
		// The status icon is shown only for state 3 or 5. Every other state hides it, which also
		// clears it on recycled rows.
		holder.statusIcon.setVisibility(item.state == 3 || item.state == 5 ? View.VISIBLE : View.GONE);
		AppConst.setStateBackground(holder.statusView, item.state);
		holder.nameText.setText(item.name);
		// Tags are rewritten on each bind, so a recycled row's click handlers open the machine now
		// shown, not the one the row held before.
		holder.icon.setTag(R.id.real_time_adapter_icon_tag, item);
		holder.cameraView.setTag(item);
		holder.bottomLayout.setTag(item);
		holder.cameraView.setVisibility(item.camera > 0 ? View.VISIBLE : View.GONE);
		holder.processingTimeText.setText(MonitorManager.buildSpannable(item.cutTime + "h", false));
		// In boot mode the columns show boot time, fault time and fault count; otherwise they show
		// quantity, boot time and cut rate. The matching titles are set once, in ViewHolder.
		if (bootMode) {
			holder.firstValue.setText(MonitorManager.buildSpannable(item.bootTime + "h", false));
			holder.thirdValue.setText(MonitorManager.buildSpannable(item.faultTime + "h", false));
			holder.fourthValue.setText(MonitorManager.buildSpannable(item.fault + getContext().getString(R.string.monitor_fault_format), false));
		} else {
			holder.firstValue.setText(item.quantity);
			holder.thirdValue.setText(MonitorManager.buildSpannable(item.bootTime + "h", false));
			holder.fourthValue.setText(MonitorManager.buildSpannable(item.cutRate + "%", false));
		}
		return convertView;
	}

	/**
	 * Implemented by the host to learn of date changes in the header and to supply the fragment
	 * used to open the date picker.
	 */
	public interface CountAdapterListener {

		/**
		 * 日期被改变事件
		 */
		void onDateChanged();

		/**
		 * 获取所使用的视图的容器
		 *
		 * @return BaseFragment
		 */
		BaseFragment getFragment();
	}

	/**
	 * 视图容器
	 */
	private class ViewHolder {

		ImageView icon;
		View cameraView;
		ImageView statusIcon;
		View statusView;
		TextView nameText;
		TextView firstValue;
		TextView processingTimeText;
		TextView thirdValue;
		TextView fourthValue;
		View bottomLayout;

		/**
		 * Looks up the row's views once per inflated row, so getView avoids repeated findViewById
		 * calls.
		 */
		public ViewHolder(View convertView) {
			icon = (ImageView) convertView.findViewById(R.id.image);
			cameraView = convertView.findViewById(R.id.camera);
			statusIcon = (ImageView) convertView.findViewById(R.id.status_icon);
			statusView = convertView.findViewById(R.id.status);
			nameText = (TextView) convertView.findViewById(R.id.name);
			firstValue = (TextView) convertView.findViewById(R.id.item_first_value);
			processingTimeText = (TextView) convertView.findViewById(R.id.processing_time);
			thirdValue = (TextView) convertView.findViewById(R.id.item_third_value);
			fourthValue = (TextView) convertView.findViewById(R.id.item_fourth_value);
			bottomLayout = convertView.findViewById(R.id.bottom_layout);

			// In boot mode the titles are replaced; otherwise the layout's own titles stay.
			// bootMode is set only in the constructor, so recycled rows keep matching titles.
			if (bootMode) {
				((TextView) convertView.findViewById(R.id.item_first_title)).setText(R.string.monitor_boot_time);
				((TextView) convertView.findViewById(R.id.item_third_title)).setText(R.string.monitor_fault_time);
				((TextView) convertView.findViewById(R.id.item_fourth_title)).setText(R.string.monitor_fault);
			}
			// Listeners are attached once per row view, and the bean they act on is read from the
			// view tags at click time.
			icon.setOnClickListener(itemDescListener);
			cameraView.setOnClickListener(cameraClickListener);
			bottomLayout.setOnClickListener(itemClickListener);
		}
	}
}
