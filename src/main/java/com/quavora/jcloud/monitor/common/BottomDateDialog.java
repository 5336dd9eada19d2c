/*
 * Shows a date picker dialog and hands the chosen day to a DateListener as epoch milliseconds. The
 * constructor binds the picker and both buttons to this class's onClick. setListener must be
 * called before OK is pressed for the date to be delivered, because with a null listener OK only
 * dismisses.
 */
package com.quavora.jcloud.monitor.common;

import android.content.Context;
import android.view.View;
import android.widget.DatePicker;

import com.quavora.jcloud.R;
import com.quavora.jcloud.base.dialog.BaseDialog;
import com.quavora.jcloud.common.util.DateUtils;

import java.util.Calendar;

public class BottomDateDialog extends BaseDialog implements View.OnClickListener {

    private DatePicker datePicker;

    public BottomDateDialog(Context context) {
        super(context);
        setContentView(R.layout.monitor_bottom_date_dialog);
        datePicker = (DatePicker) findViewById(R.id.date_picker);
        DateUtils.setPickerRange(datePicker);
        findViewById(R.id.ok).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
    }

    public interface DateListener{
        void onDateSelected(long time);
    }

    private DateListener listener;

    /**
     * Returns this dialog so the call can be chained.
     */
    public BaseDialog setListener(DateListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel:
                dismiss();
                break;
            case R.id.ok:
                dismiss();
                if (null != listener) {
                    // Starts from the current moment and overwrites only year, month and day, so
                    // hour, minute, second and millisecond stay those of the click. DatePicker and
                    // Calendar both count months from 0, so the month passes across unchanged.
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.YEAR, datePicker.getYear());
                    calendar.set(Calendar.MONTH, datePicker.getMonth());
                    calendar.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
                    listener.onDateSelected(calendar.getTimeInMillis());
                }
                break;
        }
    }
}
