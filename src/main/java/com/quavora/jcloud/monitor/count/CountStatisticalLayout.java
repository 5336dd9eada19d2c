/*
 * Shows a two-page ViewPager of totals from a StatisticalBean above a date bar that steps through
 * days, months or years or shows a custom range. startTime, endTime and timeType start at today by
 * day and change through the step buttons or setDateFromIntent. Each change redraws the bar via
 * updateDateText, and the getters read the current values back. Both pages share one layout and
 * are filled by bindFirstPage or bindSecondPage, both when the pager builds them and when setData
 * brings new data. setup supplies bootMode, which picks labels and figures, and the DateCallback
 * for date steps and the picker's fragment.
 */
package com.quavora.jcloud.monitor.count;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quavora.jcloud.AppConst;
import com.quavora.jcloud.BaseFragment;
import com.quavora.jcloud.R;
import com.quavora.jcloud.common.bean.StatisticalBean;
import com.quavora.jcloud.common.util.DateUtils;
import com.quavora.jcloud.monitor.MonitorManager;
import com.quavora.jcloud.monitor.date.DateChooseActivity;

import java.text.ParseException;

public class CountStatisticalLayout extends FrameLayout implements ViewPager.OnPageChangeListener, View.OnClickListener{
	/**
	 * Latest non-null totals. They are kept when setData receives null, and are read whenever a
	 * page is bound.
	 */
	private     StatisticalBean     data;                       // 统计的数据
	/**
	 * Stepping sets start and end to the same string; only setDateFromIntent can set them apart.
	 */
	private     String              startTime;                  // 开始日期
	private     String              endTime;                    // 结束时间
	/**
	 * Expected to be one of the AppConst.DateType keys. Any other value leaves the date bar
	 * unchanged and maps to position 0.
	 */
	private     String              timeType;                   // 时间类型
	private     View                firstIndicator;             // 第一个标识
	private     View                secondIndicator;            // 第二个标识
	private     DateCallback        callback;                   // 日期回调
	/**
	 * Set by setup after the constructor has run; pages bound before that use the false default.
	 */
	private     boolean             bootMode;                   // 开机模式
	private     ViewPager           viewPager;                  // 分页控件
	private     View                lastDateLayout;             // 上一个日期视图
	private     TextView            lastDateTitle;              // 上一个日期标题
	private     View                nextDateLayout;             // 下一个日期视图
	private     TextView            nextDateTitle;              // 下一个日期标题
	private     TextView            dateTypeTitle;              // 日期类型标题
	private     TextView            currentDateStr;             // 当前日期字符串
 
	public CountStatisticalLayout(Context context) {
		this(context, null);
	}
 
	public CountStatisticalLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CountStatisticalLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}

	/**
	 * 初始化
	 */
	private void initView() {
		// Inflates into this view, so the layout's views become children of this FrameLayout.
		LayoutInflater.from(getContext()).inflate(R.layout.count_statistical_layout, this);
		firstIndicator = findViewById(R.id.first_indicator);
		// The first indicator starts selected, matching the pager's initial page 0.
		firstIndicator.setSelected(true);
		secondIndicator = findViewById(R.id.second_indicator);
		viewPager = (ViewPager) findViewById(R.id.view_pager);
		viewPager.setOnPageChangeListener(this);
		// pagerAdapter is a field initializer, which runs as soon as super returns and before
		// initView, so it is already set here.
		viewPager.setAdapter(pagerAdapter);
		lastDateLayout = findViewById(R.id.last_date_layout);
		lastDateTitle = (TextView) findViewById(R.id.last_date_title);
		lastDateLayout.setOnClickListener(this);
		nextDateLayout = findViewById(R.id.next_date_layout);
		nextDateTitle = (TextView) findViewById(R.id.next_date_title);
		nextDateLayout.setOnClickListener(this);
		dateTypeTitle = (TextView) findViewById(R.id.date_type_title);
		currentDateStr = (TextView) findViewById(R.id.current_date_str);
		findViewById(R.id.date_layout).setOnClickListener(this);
		// 默认的为今天
		this.timeType = AppConst.DateType.day.getKey();
		// DateUtils formats the current time for the day type, and start and end both take that
		// string.
		this.endTime = this.startTime = DateUtils.formatDate(System.currentTimeMillis(), timeType);
		updateDateText();
	}

	/**
	 * 绑定第一页的数据
	 *
	 * @param page 第一页的视图
	 */
	private void bindFirstPage(View page) {
		// Labels are set even without data, so an empty page still has titles; values appear only
		// once data has been set.
		if (bootMode) {
			((TextView) page.findViewById(R.id.count_first_unit)).setText("h");
			((TextView) page.findViewById(R.id.count_first_title)).setText(R.string.monitor_boot_time);
			((TextView) page.findViewById(R.id.count_line_first_title)).setText(R.string.monitor_boot_time_avg_device);
		} else {
			((TextView) page.findViewById(R.id.count_first_unit)).setText(R.string.monitor_yield_format);
			((TextView) page.findViewById(R.id.count_first_title)).setText(R.string.monitor_accumulated_yield);
			((TextView) page.findViewById(R.id.count_line_first_title)).setText(R.string.monitor_average_yield);
		}

		if (data != null) {
			if (bootMode) {
				((TextView) page.findViewById(R.id.count_first_value)).setText(data.bootTime);
				((TextView) page.findViewById(R.id.count_line_first_value)).setText(MonitorManager.buildSpannable(data.avgBootTime + "h", false));
			} else {
				((TextView) page.findViewById(R.id.count_first_value)).setText(data.quantity);
				((TextView) page.findViewById(R.id.count_line_first_value)).setText(data.avgQuantity);
			}

			((TextView) page.findViewById(R.id.count_second_value)).setText(data.cutRate);
			((TextView) page.findViewById(R.id.count_line_second_value)).setText(MonitorManager.buildSpannable(data.cutTime + "h", false));
			((TextView) page.findViewById(R.id.fault)).setText(MonitorManager.buildSpannable(data.fault + getContext().getString(R.string.monitor_fault_format), false));
			((TextView) page.findViewById(R.id.count_line_third_value)).setText(MonitorManager.buildSpannable(data.avgCutTime + "h", false));
		}
	}

	/**
	 * 更新日期文本
	 */
	private void updateDateText() {
		// Day, month and year show both step buttons and just the start date; custom hides the
		// buttons and shows start~end. Any other type changes nothing.
		if (TextUtils.equals(timeType, AppConst.DateType.day.getKey())) {
			lastDateLayout.setVisibility(VISIBLE);
			nextDateLayout.setVisibility(VISIBLE);
			lastDateTitle.setText(R.string.monitor_last_day);
			nextDateTitle.setText(R.string.monitor_next_day);
			dateTypeTitle.setText(R.string.monitor_day_count);
			currentDateStr.setText(startTime);
		} else if (TextUtils.equals(timeType, AppConst.DateType.month.getKey())) {
			lastDateLayout.setVisibility(VISIBLE);
			nextDateLayout.setVisibility(VISIBLE);
			lastDateTitle.setText(R.string.monitor_last_month);
			nextDateTitle.setText(R.string.monitor_next_month);
			dateTypeTitle.setText(R.string.monitor_month_count);
			currentDateStr.setText(startTime);
		} else if (TextUtils.equals(timeType, AppConst.DateType.year.getKey())) {
			lastDateLayout.setVisibility(VISIBLE);
			nextDateLayout.setVisibility(VISIBLE);
			lastDateTitle.setText(R.string.monitor_last_year);
			nextDateTitle.setText(R.string.monitor_next_year);
			dateTypeTitle.setText(R.string.monitor_year_count);
			currentDateStr.setText(startTime);
		} else if (TextUtils.equals(timeType, AppConst.DateType.custom.getKey())) {
			lastDateLayout.setVisibility(GONE);
			nextDateLayout.setVisibility(GONE);
			dateTypeTitle.setText(R.string.monitor_custom_count);
			currentDateStr.setText(startTime + "~" + endTime);
		}
	}

	/**
	 * 绑定第二页的数据
	 *
	 * @param page 第二页的视图
	 */
	private void bindSecondPage(View page) {
		// Uses the same layout as the first page but also sets the second-column and line titles.
		// In boot mode it shows fault time; otherwise it shows boot rate and boot time.
		if (bootMode) {
			((TextView) page.findViewById(R.id.count_first_unit)).setText("h");
			((TextView) page.findViewById(R.id.count_first_title)).setText(R.string.monitor_boot_time);
			((TextView) page.findViewById(R.id.count_second_title)).setText(R.string.monitor_processing_rate);

			((TextView) page.findViewById(R.id.count_line_first_title)).setText(R.string.monitor_boot_time_avg_device);
			((TextView) page.findViewById(R.id.count_line_second_title)).setText(R.string.monitor_total_fault_time);
			((TextView) page.findViewById(R.id.count_line_third_title)).setText(R.string.monitor_average_fault_time);
		} else {
			((TextView) page.findViewById(R.id.count_first_unit)).setText(R.string.monitor_yield_format);
			((TextView) page.findViewById(R.id.count_first_title)).setText(R.string.monitor_accumulated_yield);
			((TextView) page.findViewById(R.id.count_second_title)).setText(R.string.monitor_boot_rate);

			((TextView) page.findViewById(R.id.count_line_first_title)).setText(R.string.monitor_average_yield);
			((TextView) page.findViewById(R.id.count_line_second_title)).setText(R.string.monitor_total_boot_time);
			((TextView) page.findViewById(R.id.count_line_third_title)).setText(R.string.monitor_average_boot_time);
		}

		if (data != null) {
			if (bootMode) {
				((TextView) page.findViewById(R.id.count_first_value)).setText(data.bootTime);
				((TextView) page.findViewById(R.id.count_second_value)).setText(data.cutRate);

				((TextView) page.findViewById(R.id.count_line_first_value)).setText(MonitorManager.buildSpannable(data.avgBootTime + "h", false));
				((TextView) page.findViewById(R.id.count_line_second_value)).setText(MonitorManager.buildSpannable(data.faultTime + "h", false));
				((TextView) page.findViewById(R.id.count_line_third_value)).setText(MonitorManager.buildSpannable(data.avgFault + "h", false));
			} else {
				((TextView) page.findViewById(R.id.count_first_value)).setText(data.quantity);
				((TextView) page.findViewById(R.id.count_second_value)).setText(data.bootRate);

				((TextView) page.findViewById(R.id.count_line_first_value)).setText(data.avgQuantity);
				((TextView) page.findViewById(R.id.count_line_second_value)).setText(MonitorManager.buildSpannable(data.bootTime + "h", false));

				((TextView) page.findViewById(R.id.count_line_third_value)).setText(MonitorManager.buildSpannable(data.avgBootTime + "h", false));
			}
			((TextView) page.findViewById(R.id.fault)).setText(MonitorManager.buildSpannable(data.fault + getContext().getString(R.string.monitor_fault_format), false));
		}
	}

	/**
	 * 获取当前选择的日期位置
	 *
	 * @return int
	 */
	private int getSelectPosition() {
		// Maps the type to the position passed to DateChooseActivity: day 0, month 1, year 2,
		// custom 3, and any other value 0.
		if (TextUtils.equals(timeType, AppConst.DateType.day.getKey())) {
			return 0;
		} else if (TextUtils.equals(timeType, AppConst.DateType.month.getKey())) {
			return 1;
		} else if (TextUtils.equals(timeType, AppConst.DateType.year.getKey())) {
			return 2;
		} else if (TextUtils.equals(timeType, AppConst.DateType.custom.getKey())) {
			return 3;
		}
		return 0;
	}

	@Override
	public void onPageScrollStateChanged(int i) {

	}

	@Override
	public void onPageScrolled(int i, float v, int i1) {

	}

	public void setDateFromIntent(Intent intent) {
		String startTime = intent.getStringExtra("KEY_START_TIME");
		String endTime = intent.getStringExtra("KEY_END_TIME");
		String timeType = intent.getStringExtra("KEY_TIME_TYPE");
		// All three extras must be non-empty; otherwise the current dates stay. No DateCallback
		// fires here, so the caller has to reload the data itself.
		if (!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime) && !TextUtils.isEmpty(timeType)) {
			this.startTime = startTime;
			this.endTime = endTime;
			this.timeType = timeType;
			updateDateText();
		}
	}

	/**
	 * Does not rebind pages that already exist, so bootMode takes effect on pages bound after this
	 * call.
	 */
	public void setup(boolean bootMode, DateCallback callback) {
		this.bootMode = bootMode;
		this.callback = callback;
	}

	@Override
	public void onPageSelected(int position) {
		// Only two pages exist, so positions 0 and 1 are the only cases handled.
		switch (position) {
			case 0:
				firstIndicator.setSelected(true);
				secondIndicator.setSelected(false);
				break;
			case 1:
				firstIndicator.setSelected(false);
				secondIndicator.setSelected(true);
				break;
		}
	}

	public String getEndTime() {
		return endTime;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getTimeType() {
		return timeType;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.last_date_layout: {
				// Custom ranges are not stepped, and in that mode the buttons are also hidden.
				if (!TextUtils.equals(timeType, AppConst.DateType.custom.getKey())) {
					try {
						// Asks DateUtils.shiftDate for the date one step before startTime for this
						// timeType, then collapses start and end to that date. An empty result or
						// a ParseException leaves the state unchanged, and no callback fires.
						String goalDate = DateUtils.shiftDate(startTime, timeType, -1);
						if (!TextUtils.isEmpty(goalDate)) {
							this.startTime = this.endTime = goalDate;
							updateDateText();
							// The callback runs after the update, so a host reading getStartTime
							// inside it gets the new date.
							if (callback != null) {
								callback.onDateChanged();
							}
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			}
				break;
			case R.id.next_date_layout: {
				if (!TextUtils.equals(timeType, AppConst.DateType.custom.getKey())) {
					try {
						// Works like the previous-date step, shifting by +1 instead of -1.
						String goalDate = DateUtils.shiftDate(startTime, timeType, 1);
						if (!TextUtils.isEmpty(goalDate)) {
							this.startTime = this.endTime = goalDate;
							updateDateText();
							if (callback != null) {
								callback.onDateChanged();
							}
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			}
				break;
			case R.id.date_layout: {
				if (callback != null) {
					// Opens DateChooseActivity from the host fragment, passing 100 and the current
					// type's position; nothing happens without a callback.
					DateChooseActivity.start(callback.getFragment(), 100, getSelectPosition());
				}
			}
				break;
		}
	}

	public void setData(StatisticalBean data) {
		// Null hides the whole layout but keeps the previous data for when it shows again.
		if (data == null) {
			setVisibility(GONE);
		} else {
			setVisibility(VISIBLE);
			this.data = data;
			// Pages that already exist are rebound at once, child 0 as the first page and child 1
			// as the second. Pages created later read data in instantiateItem.
			if (viewPager.getChildCount() > 0) {
				bindFirstPage(viewPager.getChildAt(0));
				bindSecondPage(viewPager.getChildAt(1));
			}
		}
	}

	/**
	 * Implemented by CountAdapter's bridge. onDateChanged follows a successful previous or next
	 * step, and getFragment is the host that opens DateChooseActivity.
	 */
	public interface DateCallback {

		void onDateChanged();

		BaseFragment getFragment();
	}

	/**
	 * 分页适配器
	 */
	private PagerAdapter pagerAdapter = new PagerAdapter() {
		@Override
		public int getCount() {
			// Exactly two pages, which is all that onPageSelected and setData handle.
			return 2;
		}

		@Override
		public boolean isViewFromObject(View view, Object o) {
			// The page View itself is the key object that instantiateItem returns.
			return view == o;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = null;
			LayoutInflater inflater = LayoutInflater.from(container.getContext());
			// Both pages inflate the same layout and differ only in which bind method fills them.
			switch (position) {
				case 0:
					view = inflater.inflate(R.layout.count_statistical_pager, container, false);
					bindFirstPage(view);
					break;
				case 1:
					view = inflater.inflate(R.layout.count_statistical_pager, container, false);
					bindSecondPage(view);
					break;
			}
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Because the view is removed here, a page recreated later is inflated and bound fresh
			// from the current data and bootMode.
			container.removeView((View) object);
		}
	};
}
