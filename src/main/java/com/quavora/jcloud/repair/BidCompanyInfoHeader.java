/*
 * Fills one container either with a row per bid plus a MapFragment of the bids, or with a single
 * dealer card reusing the address header layout. Each bid row shows name, street, star rating and
 * days, with select and agree actions reported through BidCallback. setBids and setDealer both
 * clear the container first, so whichever runs last decides its rows. setParentScrollView must
 * come before setBids, because the scroll view is handed to the fragment only when it is created.
 */
package com.quavora.jcloud.repair;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quavora.jcloud.BaseActivity;
import com.quavora.jcloud.R;
import com.quavora.jcloud.base.util.JsonUtil;
import com.quavora.jcloud.common.util.CommonUtils;
import com.quavora.jcloud.common.bean.TaskDescBean;
import com.quavora.jcloud.monitor.manufacturer.MapFragment;

import java.util.List;

public class BidCompanyInfoHeader extends FrameLayout {
    /**
     * Row taps report only the bid id, while the agree button passes the whole Bid.
     */
    public interface BidCallback {
        void onBidSelected(String id);

        void onBidAgree(TaskDescBean.Bid bid);
    }

    private ViewGroup container;
    private MapFragment mapFragment;
    private BidCallback callback;
    private ScrollView parentScrollView;

    public BidCompanyInfoHeader(Context context) {
        super(context);
        initViews();
    }

    public BidCompanyInfoHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public BidCompanyInfoHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.repair_bid_company_info_header, this);
        container = (ViewGroup) findViewById(R.id.company_container);
    }

    /**
     * Both listeners capture this bid, so each row reports its own; they do nothing while no
     * callback is set.
     */
    private void addBidView(final TaskDescBean.Bid bid) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.repair_bid_company_info_item, container, false);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onBidSelected(bid.id);
                }
            }
        });
        TextView titleView = (TextView) view.findViewById(R.id.title);
        TextView addressView = (TextView) view.findViewById(R.id.address);
        RatingBar ratingBar = (RatingBar) view.findViewById(R.id.rating);
        TextView daysView = (TextView) view.findViewById(R.id.days);
        view.findViewById(R.id.agree).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onBidAgree(bid);
                }
            }
        });
        titleView.setText(bid.name);
        addressView.setText(bid.address.street);
        ratingBar.setRating(bid.star);
        // Days are formatted into the repair_user_task_bid_days string resource.
        daysView.setText(getContext().getString(R.string.repair_user_task_bid_days, bid.days));
        container.addView(view);
    }

    /**
     * Hides the header for null or empty bids. Otherwise each call makes a new MapFragment that
     * replaces whatever sits in map_container, using the fragment manager of the Activity passed
     * in.
     */
    public void setBids(BaseActivity baseActivity, List<TaskDescBean.Bid> bids) {
        if (bids == null || bids.isEmpty()) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            container.removeAllViews();
            for (TaskDescBean.Bid bid : bids) {
                addBidView(bid);
            }
            mapFragment = new MapFragment();
            mapFragment.setScrollView2(parentScrollView);
            mapFragment.setSearchVisible(false);
            Bundle bundle = new Bundle();
            // The bids go to the fragment as a JSON string under this key in its arguments.
            bundle.putString("ARGUMENTS_KEY_BIDS", JsonUtil.toJson2(bids));
            mapFragment.setArguments(bundle);
            // commit schedules the transaction rather than running it at once, so the map appears
            // after this method returns.
            baseActivity.getSupportFragmentManager().beginTransaction().replace(R.id.map_container, mapFragment).commit();
        }
    }

    public void setCallback(BidCallback callback) {
        this.callback = callback;
    }

    /**
     * Null hides the header. Otherwise the bid rows are removed and replaced by one card with the
     * dealer's name, phone, address and company.
     */
    public void setDealer(TaskDescBean.Dealer dealer) {
        if (dealer == null) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            container.removeAllViews();
            View view = LayoutInflater.from(getContext()).inflate(R.layout.repair_address_info_header, container, false);
            // The empty listener makes the card clickable, with no action.
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            TextView nameView = (TextView) view.findViewById(R.id.name);
            final TextView phoneView = (TextView) view.findViewById(R.id.phone);
            // Tapping the phone dials the text shown.
            phoneView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonUtils.dial(v.getContext(), phoneView.getText().toString());
                }
            });
            TextView addressView = (TextView) view.findViewById(R.id.address);
            TextView companyView = (TextView) view.findViewById(R.id.company);
            nameView.setText(dealer.name);
            phoneView.setText(dealer.mobile);
            addressView.setText(dealer.address.toString());
            companyView.setText(dealer.company);
            container.addView(view);
        }
    }

    public void setParentScrollView(ScrollView parentScrollView) {
        this.parentScrollView = parentScrollView;
    }
}
