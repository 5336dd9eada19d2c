/*
 * Offers the current year and the two before it. On confirm, it returns the chosen year as both
 * start and end of the result, with the year date type.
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

public class YearFragment extends DateBaseFragment {

    private RecyclerView recyclerView;
    private YearAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the month fragment layout; only its recycler view is looked up.
        View view = inflater.inflate(R.layout.date_month_fragment, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler);

        adapter = new YearAdapter();
        recyclerView.setAdapter(adapter);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        loadYears();
    }

    private void loadYears() {
        List<Integer> items = new ArrayList<>();

        Calendar calendar = Calendar.getInstance();

        for (int i = 0; i < 3; i++) {
            // Newest first: i = 0, 1, 2 gives Y, Y-1, Y-2 for the current year Y.
            int year = calendar.get(Calendar.YEAR) - i;
            items.add(year);
        }

        adapter.setItems(items);
    }

    @Override
    public void confirmSelection() {
        int result = adapter.loadMoreIfNeeded();
        // -1 is the adapter's no-selection value; a toast is shown and the activity stays open.
        if(-1 == result) {
            ToastUtil.showToast(R.string.monitor_selected_year_null);
            return;
        }

        // The result is the bare year as text, such as "Y", with no month or day.
        String resultStr = String.valueOf(result);

        Intent intent = new Intent();
        intent.putExtra("KEY_START_TIME", resultStr);
        intent.putExtra("KEY_END_TIME", resultStr);
        intent.putExtra("KEY_TIME_TYPE", AppConst.DateType.year.getKey());
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }
}
