/*
 * Reserves and paints single-color spacing between the items of a grid RecyclerView.
 * getItemOffsets works per item: it reads the item's layout position, the span count from the
 * layout manager and the adapter's total count, checks whether the item is in the first row, and
 * splits the horizontal gap across the columns. onDraw then paints a band of the divider color
 * below and to the right of every attached child, inside that reserved room. The spacing width and
 * the paint are set once in the constructor and shared by both passes.
 */
package com.quavora.jcloud.base.recyclerview;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

public class GridDividerDecoration extends RecyclerView.ItemDecoration {

    /**
     * Gap width in pixels, used both as the offset size and as the thickness of each painted band.
     */
    private int spacing;
    private Paint paint;

    /**
     * 构造参数
     *
     * @param spacing 分割线宽度
     * @param color   分割线颜色
     */
    public GridDividerDecoration(int spacing, int color) {
        this.spacing = spacing;
        // Anti-aliased fill paint holding the divider color; every rectangle drawn in drawDividers
        // uses it.
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        // onDraw runs before the children are drawn, so the bands sit beneath the items and show
        // only in the offset gaps.
        super.onDraw(canvas, parent, state);
        drawDividers(canvas, parent);
    }

    /**
     * 绘制分割线
     */
    private void drawDividers(Canvas canvas, RecyclerView parent) {
        // Only attached children are visited, so dividers are drawn just for the items currently
        // laid out.
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int left = child.getLeft();
            final int right = child.getRight();
            // Horizontal band: as wide as the child, starting just under its bottom margin and
            // spacing pixels tall.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + spacing;
            if (paint != null) {
                canvas.drawRect(left, top, right, bottom, paint);
            }
            final int top1 = child.getTop();
            // Vertical band: runs from the child's top to spacing pixels past its bottom so it
            // meets the horizontal band at the corner, and sits right of the child's right margin.
            final int bottom1 = child.getBottom() + spacing;
            final int left1 = child.getRight() + params.rightMargin;
            final int right1 = left1 + spacing;
            if (paint != null) {
                canvas.drawRect(left1, top1, right1, bottom1, paint);
            }
        }
    }

    /**
     * 获取跨度
     */
    private int getSpanCount(RecyclerView parent) {
        // -1 is returned for any layout manager that is neither a GridLayoutManager nor a
        // StaggeredGridLayoutManager.
        int spanCount = -1;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            spanCount = ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
        }
        return spanCount;
    }

    /**
     * 是否为最后一行
     */
    private boolean isLastRow(RecyclerView parent, int pos, int spanCount, int childCount) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            // Rows are counted by rounding childCount / spanCount up: 7 items in 3 spans give 3
            // rows, so position 6 is the only one in the last row.
            int rowCount = childCount % spanCount == 0 ? childCount / spanCount : (childCount / spanCount + 1);
            if (pos / spanCount + 1 == rowCount)
                // 如果是最后一行，则不需要绘制底部
                return true;
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int orientation = ((StaggeredGridLayoutManager) layoutManager).getOrientation();
            // StaggeredGridLayoutManager 且纵向滚动
            if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                // Trims the count to the last full row: with 7 items and 3 spans it becomes 6, so
                // positions 6 and up count as last.
                childCount = childCount - childCount % spanCount;
                // 如果是最后一行，则不需要绘制底部
                if (pos >= childCount)
                    return true;
            } else {
                // StaggeredGridLayoutManager 且横向滚动
                // 如果是最后一行，则不需要绘制底部
                if ((pos + 1) % spanCount == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 是否为第一行
     */
    private boolean isFirstRow(RecyclerView parent, int pos, int spanCount, int childCount) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            childCount = childCount % spanCount == 0 ? childCount / spanCount : (childCount / spanCount + 1);
            // For a GridLayoutManager only the first spanCount positions match, for example
            // positions 0 to 2 with 3 spans.
            if (pos / spanCount + 1 == 1) {
                return true;
            }
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int orientation = ((StaggeredGridLayoutManager) layoutManager).getOrientation();
            // StaggeredGridLayoutManager 且纵向滚动
            if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                // For a vertical staggered grid this applies the same test as isLastRow, so
                // positions past the last full row answer true.
                childCount = childCount - childCount % spanCount;
                // 如果是最后一行，则不需要绘制底部
                if (pos >= childCount)
                    return true;
            } else {
                // StaggeredGridLayoutManager 且横向滚动
                if ((pos + 1) % spanCount == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Called for each item during layout; the Rect it fills is the space RecyclerView reserves
     * around that item.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // 得到 item 位置索引
        int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
        // 得到跨度
        int spanCount = getSpanCount(parent);
        // 得到 item 数
        int childCount = parent.getAdapter().getItemCount();

        // 是否是最后一行
        boolean islastRow = isLastRow(parent, position, spanCount, childCount);
        // 是否是第一行
        boolean isfirstRow = isFirstRow(parent, position, spanCount, childCount);
        // 计算水平间隔
        int item_length = (spacing - (spacing * (spanCount - 1) / spanCount));

        // 计算左右边距
        outRect.left = position % spanCount * item_length;
        // Worked example with spacing 12 and 3 spans: item_length is 12 - 24/3 = 4. Column 0 gets
        // left 0 and right 8, column 1 gets left 4 and right 4, and column 2 gets left 8 and right
        // 0. Each column's offsets sum to 8, so cells keep equal width, and each gap between
        // neighbours adds up to 12.
        outRect.right = (spanCount - 1) * spacing / spanCount - outRect.left;

        // The first row's top offset uses the per-item horizontal total (8 in the example above)
        // rather than the full spacing; every row gets the full spacing below it.
        if (isfirstRow) {
            // 第一行顶部也留出间隔
            outRect.top = (spanCount - 1) * spacing / spanCount;
            outRect.bottom = spacing;
        } else {
            // 其他行只在底部留出间隔
            outRect.bottom = spacing;
            outRect.top = 0;
        }
    }
}
