/*
 * Lets the user pick a start day and an end day on two date pickers. On confirm, it returns both
 * days as the activity result, tagged with the custom date type.
 */
package com.quavora.jcloud.monitor.date;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import com.quavora.jcloud.AppConst;
import com.quavora.jcloud.R;
import com.quavora.jcloud.common.util.DateUtils;

public class CustomDayFragment extends DateBaseFragment {

    private DatePicker startDatePicker;
    private DatePicker endDatePicker;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.date_custom_day_fragment, container, false);

        startDatePicker = (DatePicker) view.findViewById(R.id.start_date_picker);
        DateUtils.setPickerRange(startDatePicker);

        endDatePicker = (DatePicker) view.findViewById(R.id.end_date_picker);
        DateUtils.setPickerRange(endDatePicker);

        return view;
    }

    @Override
    public void confirmSelection() {
        String startDateStr = formatDate(startDatePicker);
        String endDateStr = formatDate(endDatePicker);

        Intent intent = new Intent();
        intent.putExtra("KEY_START_TIME", startDateStr);
        intent.putExtra("KEY_END_TIME", endDateStr);
        intent.putExtra("KEY_TIME_TYPE", AppConst.DateType.custom.getKey());
        // Setting the result before finish() is what delivers the three extras to the fragment
        // that started DateChooseActivity for a result.
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    private String formatDate(DatePicker datePicker) {
        // DatePicker months are zero-based, hence the +1. Parts are not zero-padded, so year Y,
        // month index 2 and day 5 give "Y-3-5".
        return datePicker.getYear() + "-" + (datePicker.getMonth() + 1) + "-" + datePicker.getDayOfMonth();
    }
}
