/*
 * Wraps the inflated load-more footer layout, switching between a progress bar and a no-more text
 * view and remembering the last state set. It is inflated with the RecyclerView as parent so its
 * layout params fit, but it is not attached; the adapter wraps getView in a holder.
 */
package com.quavora.jcloud.base.recyclerview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavora.jcloud.base.BaseResources;

/**
 * 加载更多-加载布局
 */
class LoadMoreFooter {
    private View footerView;
    private View progressBar;
    private TextView noMoreView;
    /**
     * Null until setState is first called, so getState returns null before then.
     */
    private FootState state;

    private Context context;

    public LoadMoreFooter(ViewGroup parent) {
        context = parent.getContext();
        initView(parent);
    }

    /**
     * 设置加载布局
     */
    private void initView(ViewGroup parent) {
        // attachToRoot is false because RecyclerView attaches the view itself through the holder.
        footerView = LayoutInflater.from(this.context).inflate(BaseResources.layout.public_recycler_list_footer, parent, false);
        progressBar = footerView.findViewById(BaseResources.id.footer_progressbar);
        noMoreView = (TextView) footerView.findViewById(BaseResources.id.footer_no_more);
    }


    public FootState getState() {
        return this.state;
    }

    /**
     * 设置点击事件
     */
    public void setOnClickListener(View.OnClickListener onClickListener) {
        footerView.setOnClickListener(onClickListener);
    }

    /**
     * 设置脚布局状态
     */
    public void setState(FootState foot) {
        this.state = foot;
        switch (foot) {
            case STATE_LOADING:
                progressBar.setVisibility(View.VISIBLE);
                // INVISIBLE rather than GONE keeps the footer's height the same in both states.
                noMoreView.setVisibility(View.INVISIBLE);
                break;
            case STATE_NOMORE:
                noMoreView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
                break;
        }
    }

    public void hide() {
        // GONE collapses the footer so it takes no space when there is no more data.
        footerView.setVisibility(View.GONE);
    }

    public void show() {
        footerView.setVisibility(View.VISIBLE);
    }

    public View getView() {
        return footerView;
    }

    public enum FootState {
        STATE_LOADING, STATE_NOMORE
    }
}
