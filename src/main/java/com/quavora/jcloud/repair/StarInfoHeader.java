/*
 * Header showing a repair rating: whether the problem was solved, the method, speed and tech star
 * values, and a note. setData shows it only when a bean with a non-empty method is given.
 */
package com.quavora.jcloud.repair;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.quavora.jcloud.R;
import com.quavora.jcloud.common.bean.StarBean;

/**
 * 星级信息
 */

public class StarInfoHeader extends FrameLayout{

    private TextView fixedView;
    private TextView methodView;
    private RatingBar speedRating;
    private RatingBar techRating;
    private TextView descView;


    public StarInfoHeader(Context context) {
        super(context);
        initViews();
    }

    public StarInfoHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public StarInfoHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }


    private void initViews(){
        inflate(getContext(), R.layout.repair_star_info_header, this);
        fixedView = (TextView) findViewById(R.id.fixed);
        methodView = (TextView) findViewById(R.id.method);
        speedRating = (RatingBar) findViewById(R.id.rating_speed);
        techRating = (RatingBar) findViewById(R.id.rating_tech);
        descView = (TextView) findViewById(R.id.desc);

    }

    private void bindData(StarBean starBean){
        // The boolean picks one of two string resources rather than showing the value itself.
        fixedView.setText(starBean.fixed ? R.string.repair_solved : R.string.repair_unsolved);
        methodView.setText(starBean.method);
        // speed and tech go straight into the RatingBars, which draw them against their own star
        // count and step.
        speedRating.setRating(starBean.speed);
        techRating.setRating(starBean.tech);
        descView.setText(starBean.meno);
    }

    public void setData(StarBean starBean){
        // A bean whose method is null or empty counts as no rating and hides the header.
        if (starBean == null || TextUtils.isEmpty(starBean.method)){
            setVisibility(GONE);
        }else{
            setVisibility(VISIBLE);
            bindData(starBean);
        }
    }

}
