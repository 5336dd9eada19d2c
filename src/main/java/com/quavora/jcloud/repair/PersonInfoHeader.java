/*
 * Contact header with two blocks: the task's owner in the user-prefixed views and the dealer in
 * the others. setData stores both objects and redraws both blocks, or hides the whole header when
 * both are null. Tapping the phone text in either block dials the number shown.
 */
package com.quavora.jcloud.repair;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quavora.jcloud.R;
import com.quavora.jcloud.common.util.CommonUtils;
import com.quavora.jcloud.common.bean.TaskDescBean;

/**
 * 联系信息
 */

public class PersonInfoHeader extends FrameLayout {

    /**
     * Owner side: name, phone, company and address.
     */
    private TextView userNameView;
    private TextView userPhoneView;
    private TextView userFactoryView;
    private TextView userAddressView;

    /**
     * Dealer side, with the same four fields.
     */
    private TextView nameView;
    private TextView phoneView;
    private TextView factoryView;
    private TextView addressView;


    public PersonInfoHeader(Context context) {
        super(context);
        initViews();
    }

    public PersonInfoHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public PersonInfoHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.company_person_info_header, this);

        userNameView = (TextView) findViewById(R.id.user_name);
        userPhoneView = (TextView) findViewById(R.id.user_phone);
        // Dials whatever text the view currently shows, so it always follows the latest setData
        // call.
        userPhoneView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.dial(v.getContext(), ((TextView) v).getText().toString());
            }
        });
        userFactoryView = (TextView) findViewById(R.id.user_factory);
        userAddressView = (TextView) findViewById(R.id.user_address);


        nameView = (TextView) findViewById(R.id.name);
        phoneView = (TextView) findViewById(R.id.phone);
        phoneView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.dial(v.getContext(), ((TextView) v).getText().toString());
            }
        });
        factoryView = (TextView) findViewById(R.id.factory);
        addressView = (TextView) findViewById(R.id.address);
    }

    /**
     * The last owner and dealer passed to setData. bindData reads these fields, not parameters, so
     * they must be assigned before it runs.
     */
    private TaskDescBean.Owner owner;
    private TaskDescBean.Dealer dealer;

    /**
     * Each side falls back to empty text when its object is null, so either owner or dealer alone
     * can be shown. A missing address shows as empty text too.
     */
    private void bindData() {
        userNameView.setText(owner == null ? "" : owner.name);
        userPhoneView.setText(owner == null ? "" : owner.mobile);
        userFactoryView.setText(owner == null ? "" : owner.company);
        // Address text comes from the address object's toString().
        userAddressView.setText(owner == null || owner.address == null ? "" : owner.address.toString());

        nameView.setText(dealer == null ? "" : dealer.name);
        phoneView.setText(dealer == null ? "" : dealer.mobile);
        factoryView.setText(dealer == null ? "" : dealer.company);
        addressView.setText(dealer == null || dealer.address == null ? "" : dealer.address.toString());
    }

    public void setData(TaskDescBean.Owner owner, TaskDescBean.Dealer dealer) {
        // When both are null, the header is hidden and the stored objects and texts stay as they
        // were.
        if (owner == null && dealer == null) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            this.owner = owner;
            this.dealer = dealer;
            bindData();
        }
    }
}
