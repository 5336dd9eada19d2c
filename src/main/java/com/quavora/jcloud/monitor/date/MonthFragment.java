/*
 * Builds the list of selectable months for the last three years. On confirm, it returns the chosen
 * month as both start and end of the result, with the month date type.
 */
package com.quavora.jcloud.monitor.date;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quavora.jcloud.AppConst;
import com.quavora.jcloud.R;
import com.quavora.jcloud.base.util.ToastUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MonthFragment extends DateBaseFragment {

    private RecyclerView recyclerView;
    private MonthAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.date_month_fragment, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler);

        // The adapter starts empty; onActivityCreated fills it through loadMonths.
        adapter = new MonthAdapter();
        recyclerView.setAdapter(adapter);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        loadMonths();
    }

    private void loadMonths() {
        List<MonthItem> monthItems = new ArrayList<>();

        Calendar calendar = Calendar.getInstance();
        int nowYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so the +1 makes it comparable with m, which runs from 12
        // down to 1.
        int nowMonth = calendar.get(Calendar.MONTH) + 1;

        // The current and two previous years, each a header followed by its months, newest first;
        // months after the current one are left out
        for (int i = 0; i < 3; i++) {
            // Example: if the current month is March of year Y, the rows are header Y, 3, 2, 1,
            // then header Y-1 with 12 down to 1, then header Y-2 with 12 down to 1, giving 30 rows
            // in all.
            int year = calendar.get(Calendar.YEAR) - i;

            monthItems.add(new MonthItem(MonthAdapter.TYPE_YEAR, 0, year));

            for (int m = 12; m > 0; m--) {
                if (nowYear != year || m <= nowMonth) {
                    monthItems.add(new MonthItem(0, m, year));
                }
            }
        }

        adapter.setItems(monthItems);
    }

    @Override
    public void confirmSelection() {
        // Null means no month row is selected; a toast is shown and the activity stays open.
        MonthItem result = adapter.loadMoreIfNeeded();
        if (null == result) {
            ToastUtil.showToast(R.string.monitor_selected_month_null);
            return;
        }

        // The month is not zero-padded, so year Y and month 3 give "Y-3".
        String resultStr = result.year + "-" + result.month;

        Intent intent = new Intent();
        intent.putExtra("KEY_START_TIME", resultStr);
        intent.putExtra("KEY_END_TIME", resultStr);
        intent.putExtra("KEY_TIME_TYPE", AppConst.DateType.month.getKey());
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }
}
