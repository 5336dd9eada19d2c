/*
 * Holds a list of content items on top of HeaderFooterAdapter and drives a load-more footer. Item
 * changes are made under a shared lock, notify RecyclerView, and then report the new content count
 * to an optional count listener. The footer is built lazily in createFooterViewHolder. Binding it
 * calls loadMoreIfNeeded, which sets the loading flag and calls the load-more listener, so only
 * one request runs at a time; setHasMore clears that flag and shows or hides the footer. Click
 * handling is left to subclasses of ClickableViewHolder.
 */
package com.quavora.jcloud.base.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class LoadMoreAdapter<T> extends HeaderFooterAdapter {

    /**
     * hasMore turns load-more on; loading blocks another request until setHasMore is called again.
     */
    private boolean hasMore = false;
    private boolean loading = false;

    /**
     * Null until RecyclerView first asks for a footer holder; setHasMore and loadMoreIfNeeded skip
     * all footer work while it is null.
     */
    private LoadMoreFooter footer;
    private ArrayList<T> items = new ArrayList<T>();

    private OnLoadMoreListener loadMoreListener;
    private OnCountChangedListener countListener;

    /**
     * Guards items; loadMoreIfNeeded synchronizes on the adapter itself instead.
     */
    private final Object lock = new Object();

    public LoadMoreAdapter() {
    }

    @Override
    protected RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent, int viewType) {
        // getHeaderCount returns 0, so RecyclerView never asks for a header holder and this null
        // is never handed to it.
        return null;
    }

    @Override
    protected void bindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

    }


    @Override
    protected int getHeaderCount() {
        return 0;
    }

    @Override
    protected RecyclerView.ViewHolder createFooterViewHolder(ViewGroup parent, int viewType) {
        footer = new LoadMoreFooter(parent);
        // Reapplies the stored hasMore flag so a footer created after setHasMore starts with the
        // right visibility and state.
        setHasMore(hasMore);
        return new ClickableViewHolder(footer.getView());
    }

    @Override
    protected void bindFooterViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Binding the footer is the automatic trigger for loading the next page.
        this.loadMoreIfNeeded();
    }

    @Override
    protected int getFooterCount() {
        return 0;
    }

    @Override
    public int getContentCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * 是否为header
     */
    public boolean isHeaderPosition(int position) {
        return (getHeaderCount() > 0 && position < getHeaderCount()) ? true : false;
    }

    /**
     * 清理数据
     */
    public void clear() {
        synchronized (lock) {
            items.clear();
            notifyItemsChanged();
        }
    }

    /**
     * 是否为footer
     */
    public boolean isFooterPosition(int position) {
        // Positions after all headers and content count as footer positions only when a footer is
        // counted.
        return (getFooterCount() > 0
                && position >= getHeaderCount() + getContentCount());
    }

    /**
     * 得到指定位置的item对象
     */
    public T getItem(int position) {
        return items.get(position);
    }

    /**
     * 删除指定位置的item数据
     *
     * @return 被移除的对象
     */
    public T removeItem(int position) {
        // Same as removeItemAt(position, true); Java monitors are reentrant, so nesting the lock
        // is allowed.
        synchronized (lock) {
            return removeItemAt(position, true);
        }
    }

    /**
     * 删除指定位置的item数据
     *
     * @return 被移除的对象
     */
    public T removeItemAt(int position, boolean notify) {
        synchronized (lock) {
            if (notify) {
                // Notifies before removing because notifyContentItemRemoved bounds-checks against
                // the current count; an out-of-range position throws there and leaves the list
                // unchanged.
                notifyContentItemRemoved(position);
            }
            T t = items.remove(position);
            if (countListener != null) {
                countListener.onCountChanged(getContentCount());
            }
            return t;
        }
    }

    /**
     * 添加数据,将一个 item 插入指定位置
     *
     * @param position 数据的索引
     * @param item     item 实体
     */
    public void addItem(int position, T item) {
        synchronized (lock) {
            insertItem(position, item, true);
        }
    }

    /**
     * 添加数据,并指定是否通知Adapter数据发生了改变
     *
     * @param position 数据的索引
     * @param item     item 实体
     * @param notify   是否通知Adapter数据发生了改变
     */
    public void insertItem(int position, T item, boolean notify) {
        synchronized (lock) {
            // Inserts first so notifyContentItemInserted sees the grown count; a position past the
            // list size makes ArrayList.add throw before any notification is sent.
            items.add(position, item);
            if (notify) {
                notifyContentItemInserted(position);
            }
            if (countListener != null) {
                countListener.onCountChanged(getContentCount());
            }
        }
    }

    public void setCountChangedListener(OnCountChangedListener listener) {
        this.countListener = listener;
    }

    /**
     * 添加数据
     */
    public void addAll(List<T> list) {
        synchronized (lock) {
            // Sends a whole-set refresh rather than a range insert.
            items.addAll(list);
            notifyItemsChanged();
        }
    }

    /**
     * 设置数据
     */
    public void setItems(List<T> list) {
        synchronized (lock) {
            items.clear();
            items.addAll(list);
            notifyItemsChanged();
        }
    }

    /**
     * 设置是否有更多数据的标记
     */
    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
        if (this.footer != null) {
            if (!this.hasMore) {
                footer.hide();
                footer.setOnClickListener(null);
            } else {
                // Re-arms loading so the next footer bind or click can request another page.
                loading = false;
                footer.show();
                // Shows the no-more text instead of the spinner until a load starts; a click loads
                // only when the footer is not already in the loading state.
                footer.setState(LoadMoreFooter.FootState.STATE_NOMORE);
                footer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (footer.getState() != LoadMoreFooter.FootState.STATE_LOADING) {
                            loadMoreIfNeeded();
                        }
                    }
                });
            }
        }
    }

    private void notifyItemsChanged() {
        notifyDataSetChanged();
        if (countListener != null) {
            countListener.onCountChanged(getContentCount());
        }
    }

    private synchronized void loadMoreIfNeeded() {
        // All three checks must pass: a footer exists, more data is expected, and no request is in
        // progress.
        if (footer != null && hasMore && !loading) {
            loading = true;
            // loading is set even when no listener exists, so nothing fires until setHasMore
            // resets it.
            if (loadMoreListener != null) {
                footer.setState(LoadMoreFooter.FootState.STATE_LOADING);
                loadMoreListener.onLoadMore();
            }
        }
    }

    /**
     * 加载更多数据
     */
    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    /**
     * 项目点击
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * 数据更改监听器
     */
    public interface OnCountChangedListener {
        void onCountChanged(int count);
    }

    public class ClickableViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        public ClickableViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public final void onClick(View v) {
            // getAdapterPosition returns NO_POSITION while the holder is being removed or before
            // layout; such clicks are dropped.
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                onItemClick(v, position);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                onItemLongClick(v, position);
                // Returning true consumes the long press so no click follows it.
                return true;
            }
            return false;
        }

        /**
         * 点击事件
         */
        protected void onItemClick(View v, int position) {
            // do nothing
        }

        /**
         * 长按事件
         */
        protected void onItemLongClick(View v, int position) {
            // do  nothing
        }
    }
}
