/*
 * Form for setting a process's yield either as a percentage or as an amount, started for a result
 * with a process id and a service flag. In service mode the percentage section is hidden and only
 * the amount is offered. The two radio buttons are kept mutually exclusive by hand from clicks,
 * labels, field touches and the step buttons, and their checked state recolors the related labels.
 * OK sends both fields to updateGroupAmount and, on success, returns the response string as the
 * result's data Uri with RESULT_OK and finishes.
 */
package com.quavora.jcloud.outsideprocess;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.quavora.jcloud.BaseActivity;
import com.quavora.jcloud.R;
import com.quavora.jcloud.api.ApiClient;
import com.quavora.jcloud.base.okhttp.BaseRequest;
import com.quavora.jcloud.base.util.ToastUtil;

public class OutsideSetYieldActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private View progressLayout;

    private RadioButton percentRadio;
    private TextView percentLabel;
    private EditText percentEdit;
    private TextView deletePercentButton;
    private TextView addPercentButton;

    private RadioButton amountRadio;
    private TextView amountLabel;
    private EditText amountEdit;

    private String processId;
    private boolean isService;

    /**
     * Steps the percent field by offset and clamps at zero: "12" with -5 gives 7, "3" with -5
     * gives 0, empty with +5 gives 5. There is no upper clamp, so 100 with +5 gives 105. Any text
     * parseInt rejects leaves the field unchanged.
     */
    private void adjustPercent(int offset) {
        String text = percentEdit.getText().toString().trim();
        int value = 0;
        if (!TextUtils.isEmpty(text)) {
            try {
                value = Integer.parseInt(text);
            } catch (NumberFormatException e) {
                // A number too large for an int is left as typed.
                return;
            }
        }
        value += offset;
        if (value < 0) {
            value = 0;
        }
        percentEdit.setText(value + "");
    }

    /**
     * The result reaches the caller's onActivityResult under requestCode.
     */
    public static void start(Activity activity, String id, boolean isService, int requestCode) {
        Intent i = new Intent(activity, OutsideSetYieldActivity.class);
        i.putExtra("key_id", id);
        i.putExtra("key_is_service", isService);
        activity.startActivityForResult(i, requestCode);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.radio_percent:
                int percentColor = isChecked ? getResources().getColor(android.R.color.black) : Color.parseColor("#888888");
                percentLabel.setTextColor(percentColor);
                deletePercentButton.setTextColor(percentColor);
                addPercentButton.setTextColor(percentColor);
                break;
            case R.id.radio_amount:
                int amountColor = isChecked ? getResources().getColor(android.R.color.black) : Color.parseColor("#888888");
                amountLabel.setTextColor(amountColor);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.ok:
                String percent = percentEdit.getText().toString().trim();
                String amount = amountEdit.getText().toString().trim();
                // Sends when either field has text, or always in service mode even with both
                // empty; both strings go to the server whichever radio is checked.
                if (!TextUtils.isEmpty(percent) || isService || !TextUtils.isEmpty(amount)) {
                    progressLayout.setVisibility(View.VISIBLE);
                    ApiClient.updateGroupAmount(processId, amount, percent, isService, new BaseRequest.ResponseCallback() {
                        @Override
                        public void onError(int code, String message) {
                            if (!isDestroyedOrFinishing()) {
                                progressLayout.setVisibility(View.GONE);
                                ToastUtil.showToast(message);
                            }
                        }

                        @Override
                        public void onSuccess(String response) {
                            if (!isDestroyedOrFinishing()) {
                                progressLayout.setVisibility(View.GONE);
                                ToastUtil.showToast(R.string.outside_set_yield_success);

                                Intent data = new Intent();
                                // The raw response string is passed back to the caller as the
                                // result's data Uri.
                                data.setData(Uri.parse(response));
                                setResult(Activity.RESULT_OK, data);

                                finish();
                            }
                        }
                    });
                } else {
                    ToastUtil.showToast(R.string.outside_set_yield_param_empty);
                }
                break;
            case R.id.radio_percent:
                // Unchecks the other radio so only one mode stays selected.
                amountRadio.setChecked(false);
                break;
            case R.id.percent_label:
                amountRadio.setChecked(false);
                percentRadio.setChecked(true);
                break;
            // Stepping also selects the percent mode, as typing in the field would.
            case R.id.delete_percent:
                adjustPercent(-5);
                amountRadio.setChecked(false);
                percentRadio.setChecked(true);
                break;
            case R.id.add_percent:
                adjustPercent(5);
                amountRadio.setChecked(false);
                percentRadio.setChecked(true);
                break;
            case R.id.radio_amount:
                percentRadio.setChecked(false);
                break;
            case R.id.amount_label:
                percentRadio.setChecked(false);
                amountRadio.setChecked(true);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.outside_set_yield_activity);

        processId = getIntent().getStringExtra("key_id");
        isService = getIntent().getBooleanExtra("key_is_service", false);

        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.ok).setOnClickListener(this);

        addPercentButton = (TextView) findViewById(R.id.add_percent);
        addPercentButton.setOnClickListener(this);
        deletePercentButton = (TextView) findViewById(R.id.delete_percent);
        deletePercentButton.setOnClickListener(this);

        percentRadio = (RadioButton) findViewById(R.id.radio_percent);
        percentRadio.setOnCheckedChangeListener(this);
        percentRadio.setOnClickListener(this);
        percentLabel = (TextView) findViewById(R.id.percent_label);
        percentLabel.setOnClickListener(this);
        percentEdit = (EditText) findViewById(R.id.percent);
        percentEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                amountRadio.setChecked(false);
                percentRadio.setChecked(true);
                return false;
            }
        });

        amountRadio = (RadioButton) findViewById(R.id.radio_amount);
        amountRadio.setOnCheckedChangeListener(this);
        amountRadio.setOnClickListener(this);
        amountLabel = (TextView) findViewById(R.id.amount_label);
        amountLabel.setOnClickListener(this);
        amountEdit = (EditText) findViewById(R.id.amount);
        amountEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                amountRadio.setChecked(true);
                percentRadio.setChecked(false);
                return false;
            }
        });

        progressLayout = findViewById(R.id.circle_progressBar_layout);
        // Hidden until OK starts a request.
        progressLayout.setVisibility(View.GONE);

        // Service mode leaves amount as the only choice, so its label is painted active without a
        // radio. Otherwise percent is checked by default, which already fires onCheckedChanged
        // since the listener is set above.
        if (isService) {
            findViewById(R.id.percent_layout).setVisibility(View.GONE);
            amountRadio.setVisibility(View.GONE);
            amountLabel.setTextColor(getResources().getColor(android.R.color.black));
        } else {
            findViewById(R.id.percent_layout).setVisibility(View.VISIBLE);
            percentRadio.setChecked(true);
            percentLabel.setTextColor(getResources().getColor(android.R.color.black));
        }
    }
}
