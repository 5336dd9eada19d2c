/*
 * Shows one date picker. On confirm, it returns the picked day as both start and end of the
 * result, with the day date type.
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

public class SingleDayFragment extends DateBaseFragment {

    private DatePicker datePicker;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.date_single_day_fragment, container, false);

        datePicker = (DatePicker) view.findViewById(R.id.date_picker);
        // Limits the picker through DateUtils.setPickerRange, the same call used on both
        // custom-range pickers.
        DateUtils.setPickerRange(datePicker);

        return view;
    }

    @Override
    public void confirmSelection() {
        // The +1 converts DatePicker's zero-based month. There is no zero padding, so year Y,
        // month index 0 and day 9 give "Y-1-9".
        String dateStr = datePicker.getYear() + "-" + (datePicker.getMonth() + 1) + "-" + datePicker.getDayOfMonth();

        Intent intent = new Intent();
        intent.putExtra("KEY_START_TIME", dateStr);
        intent.putExtra("KEY_END_TIME", dateStr);
        intent.putExtra("KEY_TIME_TYPE", AppConst.DateType.day.getKey());
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }
}
