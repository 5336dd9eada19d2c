/*
 * Header showing a task's rejection reason, hidden whenever there is no reason text.
 */
package com.quavora.jcloud.repair;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quavora.jcloud.R;

/**
 * 驳回原因
 */
public class RejectReasonInfoHeader extends FrameLayout {

    private TextView reasonView;

    public RejectReasonInfoHeader(Context context) {
        super(context);
        initViews();
    }

    public RejectReasonInfoHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public RejectReasonInfoHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews(){
        // Inflates into this view, so the layout's root becomes a child of this FrameLayout.
        inflate(getContext(), R.layout.repair_reject_reason_info_header, this);
        reasonView = (TextView) findViewById(R.id.reject_reason);
    }

    /**
     * A null or empty reason hides the header and leaves the previous text in place. Any other
     * value shows the header with that text.
     */
    public void setData(String reason){
        if (TextUtils.isEmpty(reason)){
            setVisibility(GONE);
        }else{
            setVisibility(VISIBLE);
            reasonView.setText(reason);
        }

    }
}
