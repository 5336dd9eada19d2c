package com.quavora.jcloud.outsideprocess;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.quavora.jcloud.BaseActivity;
import com.quavora.jcloud.R;
import com.quavora.jcloud.api.ApiClient;
import com.quavora.jcloud.base.okhttp.BaseRequest;
import com.quavora.jcloud.base.util.JsonUtil;
import com.quavora.jcloud.base.util.ToastUtil;
import com.quavora.jcloud.common.bean.OutsideProcessBean;
import com.quavora.jcloud.common.util.CommonUtils;
import com.quavora.jcloud.labels.OutsideProcessLabelAdapter;
import com.quavora.jcloud.repair.ImageContainer;

/**
 * One outside-process record (or service requirement) in two switchable panes: its description,
 * and the progress tab (OutsideProgressFragment) with the bids, the chart and the actions. The
 * record is read from the server by id and read again whenever a screen opened from here reports
 * a change.
 */
public class OutsideDescActivity extends BaseActivity implements View.OnClickListener, OutsideDescListener {

    private String processId;
    private boolean isService;
    private OutsideProcessBean process;

    private View descMenu;
    private View progressMenu;
    private View descLayout;
    private View progressLayout;
    private OutsideProgressFragment progressFragment;

    private TextView titleView;
    private TextView createAtView;
    private TextView moneyView;
    private TextView amountView;
    private TextView deliveryView;
    private TextView deadlineView;
    private OutsideProcessLabelAdapter labelAdapter;
    private TextView descView;
    private ImageContainer imageContainer;
    private TextView contactNameView;
    private TextView contactPhoneView;

    /**
     * isService tells a service requirement (true) from an outside-process record (false); the
     * server keeps the two apart.
     */
    public static void start(Context context, String id, boolean isService) {
        Intent intent = new Intent(context, OutsideDescActivity.class);
        intent.putExtra("key_id", id);
        intent.putExtra("key_is_service", isService);
        context.startActivity(intent);
    }

    /**
     * Both answers hide the overlay and stop the progress tab's refresh. Answers that arrive after
     * the activity is finishing are dropped, because the views may be gone.
     */
    private void loadProcess() {
        ApiClient.getTypeItem(processId, isService, new BaseRequest.ResponseCallback() {
            @Override
            public void onFailure(int code, String message) {
                if (!isDestroyedOrFinishing()) {
                    progressLayout.setVisibility(View.GONE);
                    progressFragment.stopRefreshing();
                    ToastUtil.showToast(message);
                }
            }

            @Override
            public void onSuccess(String response) {
                if (!isDestroyedOrFinishing()) {
                    progressLayout.setVisibility(View.GONE);
                    progressFragment.stopRefreshing();
                    // A response that parses to null reaches onProcessChanged, which ignores it.
                    onProcessChanged(JsonUtil.fromJson2(response, OutsideProcessBean.class));
                }
            }
        });
    }

    /**
     * String.format prints a null argument as "null", so the four formatted fields get an empty
     * string instead.
     */
    private static String orEmpty(String text) {
        return text == null ? "" : text;
    }

    /**
     * A null tag list or a null owner leaves the labels or contact from the previous record on
     * screen.
     */
    private void bindProcess() {
        titleView.setText(process.title);
        createAtView.setText(process.createAt);
        moneyView.setText(getString(R.string.outside_money_format, orEmpty(process.money)));
        amountView.setText(getString(R.string.outside_amount_format, orEmpty(process.amount)));
        deliveryView.setText(getString(R.string.outside_delivery_format, orEmpty(process.deliveryString)));
        deadlineView.setText(getString(R.string.outside_bid_finish_format, orEmpty(process.bidFinish)));
        if (process.tag != null) {
            labelAdapter.setItems(process.tag);
        }
        descView.setText(process.detail);
        imageContainer.setData(process.pic);
        if (process.owner != null) {
            contactNameView.setText(getString(R.string.leave_message_contact_name, process.owner.name));
            contactPhoneView.setText(process.owner.mobile);
        }
    }

    @Override
    public boolean isReadOnly() {
        // The progress tab passes this flag on to its bids and actions, which send it to the
        // server as the service/outside-process switch.
        return isService;
    }

    @Override
    public void onProcessChanged(OutsideProcessBean process) {
        // A null record is ignored and the previous one stays shown.
        if (process != null) {
            this.process = process;
            bindProcess();
            progressFragment.setProcess(process);
        }
    }

    @Override
    public void onBidClicked() {
        // Called by the progress tab when a request starts
        progressLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCancelClicked() {
        // Called by the progress tab when a request ends
        progressLayout.setVisibility(View.GONE);
    }

    @Override
    public void reload() {
        // Unlike onActivityResult, this does not show the overlay; the answer still hides it.
        loadProcess();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Bidding (100), the yield (101), the devices (102) and the edit screen all change the
        // record, so it is read again.
        if (resultCode == RESULT_OK) {
            // The overlay is shown before the read; both answers of loadProcess hide it again.
            progressLayout.setVisibility(View.VISIBLE);
            loadProcess();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            // The selected state of the two menus mirrors the pane shown.
            case R.id.desc_menu:
                descMenu.setSelected(true);
                progressMenu.setSelected(false);
                descLayout.setVisibility(View.VISIBLE);
                getSupportFragmentManager().beginTransaction()
                        .hide(progressFragment)
                        .commit();
                break;
            case R.id.progress_menu:
                descMenu.setSelected(false);
                progressMenu.setSelected(true);
                descLayout.setVisibility(View.GONE);
                getSupportFragmentManager().beginTransaction()
                        .show(progressFragment)
                        .commit();
                break;
            case R.id.contact_phone:
                // Dials the text as shown. bindProcess sets it only when the record has an owner.
                CommonUtils.dial(v.getContext(), contactPhoneView.getText().toString());
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the progress tab attaches, since it asks isReadOnly then.
        processId = getIntent().getStringExtra("key_id");
        isService = getIntent().getBooleanExtra("key_is_service", false);
        setContentView(R.layout.outside_desc_activity);
        findViewById(R.id.back).setOnClickListener(this);
        descMenu = findViewById(R.id.desc_menu);
        descMenu.setOnClickListener(this);
        descMenu.setSelected(true);
        progressMenu = findViewById(R.id.progress_menu);
        progressMenu.setOnClickListener(this);

        descLayout = findViewById(R.id.desc_layout);
        titleView = (TextView) findViewById(R.id.title);
        createAtView = (TextView) findViewById(R.id.today_below);
        moneyView = (TextView) findViewById(R.id.money);
        amountView = (TextView) findViewById(R.id.amount);
        deliveryView = (TextView) findViewById(R.id.delivery);
        deadlineView = (TextView) findViewById(R.id.deadline);
        RecyclerView labelRecycler = (RecyclerView) findViewById(R.id.label_recycler);
        labelAdapter = new OutsideProcessLabelAdapter();
        labelRecycler.setAdapter(labelAdapter);
        descView = (TextView) findViewById(R.id.description);
        imageContainer = (ImageContainer) findViewById(R.id.image_container);
        contactNameView = (TextView) findViewById(R.id.contact_name);
        contactPhoneView = (TextView) findViewById(R.id.contact_phone);
        contactPhoneView.setOnClickListener(this);

        progressLayout = findViewById(R.id.circle_progressBar_layout);
        // Stays visible until the first answer of loadProcess.
        progressLayout.setVisibility(View.VISIBLE);

        // Added once and then only shown or hidden, so the chart page keeps its state.
        progressFragment = (OutsideProgressFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        // A new fragment is added and hidden in one commit, so the description pane shows first,
        // matching descMenu selected above.
        if (progressFragment == null) {
            progressFragment = new OutsideProgressFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, progressFragment)
                    .hide(progressFragment)
                    .commit();
        } else if (!progressFragment.isHidden()) {
            onClick(progressMenu);
        }

        // Runs on every create, recreate included, because the record itself is not saved in the
        // instance state.
        loadProcess();
    }
}
