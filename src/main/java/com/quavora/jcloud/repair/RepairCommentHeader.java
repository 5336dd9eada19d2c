/*
 * Header showing a repair comment, hidden when the comment is null or empty.
 */
package com.quavora.jcloud.repair;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quavora.jcloud.R;

/**
 * 评论
 */

public class RepairCommentHeader extends FrameLayout {
    private TextView commentView;

    public RepairCommentHeader(Context context) {
        super(context);
        initViews();
    }

    public RepairCommentHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public RepairCommentHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }


    private void initViews(){
        // Called from every constructor, so the comment view exists before setData can run.
        inflate(getContext(), R.layout.repair_comment_info_header, this);
        commentView = (TextView) findViewById(R.id.comment);

    }



    /**
     * TextUtils.isEmpty covers both null and an empty string. In that case the old text is kept
     * while the view is hidden.
     */
    public void setData(String comment){
        if (TextUtils.isEmpty(comment)){
            setVisibility(GONE);
        }else{
            setVisibility(VISIBLE);
            commentView.setText(comment);
        }
    }

}
