/*
 * Shows one OutsideProcessBean as a list card that inflates its own layout and opens the detail
 * screen for its record when tapped. setData stores the record and editable flag, then fills every
 * view through bindData. A null record is ignored and leaves the previous content shown. Because
 * the click listener reads the stored record, taps before any setData do nothing.
 */
package com.quavora.jcloud.outsideprocess;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quavora.jcloud.R;
import com.quavora.jcloud.common.bean.OutsideProcessBean;
import com.quavora.jcloud.repair.mart.HotView;

public class OutsideProcessItemView extends FrameLayout {
    private ImageView icon;
    private ImageView priceIcon;
    private View urgentIcon;
    private TextView titleView;
    private TextView todayBelowView;
    private TextView deadlineView;
    private TextView descriptionView;
    private TextView moneyView;
    private TextView addressView;
    private HotView hotView;
    private OutsideProcessBean data;
    /**
     * Passed to the detail screen on click, together with the record id.
     */
    private boolean editable;

    public OutsideProcessItemView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        // Inflates into this FrameLayout itself, so the lookups below search the inflated item
        // layout.
        inflate(getContext(), R.layout.outside_process_list_item, this);
        icon = (ImageView) findViewById(R.id.icon);
        priceIcon = (ImageView) findViewById(R.id.price_icon);
        urgentIcon = findViewById(R.id.urgent_icon);
        titleView = (TextView) findViewById(R.id.title);
        todayBelowView = (TextView) findViewById(R.id.today_below);
        deadlineView = (TextView) findViewById(R.id.deadline);
        descriptionView = (TextView) findViewById(R.id.description);
        moneyView = (TextView) findViewById(R.id.money);
        addressView = (TextView) findViewById(R.id.address);
        hotView = (HotView) findViewById(R.id.hot);

        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (data != null) {
                    OutsideDescActivity.start(v.getContext(), data.id, editable);
                }
            }
        });
    }

    /**
     * Cards are reused for different records, so every branch sets each view, clearing text or
     * resetting images when a field is missing.
     */
    private void bindData() {
        // Only the first picture is shown, cropped to fit, with the default image while it loads.
        if (data.pic != null && !data.pic.isEmpty()) {
            Glide.with(getContext()).load(data.pic.get(0)).placeholder(R.drawable.image_default).centerCrop().into(icon);
        } else {
            // Cancels any pending load from a previously bound record before setting the default
            // image, so an older load cannot replace it later.
            Glide.clear(icon);
            icon.setImageResource(R.drawable.image_default);
        }
        urgentIcon.setVisibility(data.isHurry ? VISIBLE : GONE);
        titleView.setText(data.title);
        todayBelowView.setText(data.createAt);
        deadlineView.setText(getContext().getString(R.string.outside_bid_finish_format, data.bidFinish));
        descriptionView.setText(data.detail);
        // A price appears only when money is non-empty and differs from the no-money string.
        // Otherwise the text is cleared and the plain icon and grey color are used.
        if (!TextUtils.isEmpty(data.money) && !TextUtils.equals(data.money, getContext().getString(R.string.outside_no_money))) {
            moneyView.setText(getContext().getString(R.string.outside_money_format, data.money));
            priceIcon.setImageResource(R.drawable.price_selected_icon);
            moneyView.setTextColor(Color.parseColor("#e69800"));
        } else {
            moneyView.setText("");
            priceIcon.setImageResource(R.drawable.price_normal_icon);
            moneyView.setTextColor(Color.parseColor("#888888"));
        }
        // An address is shown only when both the owner and its address exist.
        if (data.owner != null && data.owner.address != null) {
            addressView.setText(data.owner.address.toString(false));
        } else {
            addressView.setText("");
        }

        hotView.setHot(data.hot);
    }

    public void setData(OutsideProcessBean data, boolean editable) {
        if (data != null) {
            this.data = data;
            this.editable = editable;
            bindData();
        }
    }
}
