/*
 * Shows a task's text description and its pictures, and hides itself when there is neither.
 */
package com.quavora.jcloud.repair;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quavora.jcloud.R;
import com.quavora.jcloud.common.bean.TaskDescBean;

public class DescInfoHeader extends FrameLayout {
    public TextView descView;
    public ImageContainer imageContainer;

    public DescInfoHeader(Context context) {
        super(context);
        initViews();
    }

    public DescInfoHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public DescInfoHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.repair_desc_info_header, this);
        descView = (TextView) findViewById(R.id.desc);
        imageContainer = (ImageContainer) findViewById(R.id.image_container);
    }

    /**
     * ImageContainer.setData ignores a null pic, so a task with text but no picture list leaves
     * the image area as it was, hidden at first.
     */
    private void bindData(TaskDescBean task) {
        descView.setText(task.detail);
        imageContainer.setData(task.pic);
    }

    public void setData(TaskDescBean task) {
        // Hidden for a null task, or when detail is empty and pic is null or empty; text alone or
        // pictures alone are enough to show it.
        if (task == null || (TextUtils.isEmpty(task.detail) && (task.pic == null || task.pic.isEmpty()))) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            bindData(task);
        }
    }
}
