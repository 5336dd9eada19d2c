// A plain stand-in for the vertical tab layout library (q.rorbin.verticaltablayout), not the real
// one.
package q.rorbin.verticaltablayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

import q.rorbin.verticaltablayout.c.d;

/**
 * A vertical column of tabs, one selected at a time and marked by an indicator bar. Its attributes
 * are read through ResourceIds.
 */
public class VerticalTabLayout extends ScrollView {

    // Values of the tab_mode attribute
    private static final int TAB_MODE_FIXED = 10;
    private static final int TAB_MODE_SCROLLABLE = 11;

    private TabStrip tabStrip;
    private List<b> listeners = new ArrayList<>();
    private int selectedPosition = -1;

    private int indicatorColor;
    private float indicatorWidth;
    private float indicatorCorners;
    private int indicatorGravity;
    private int tabMargin;
    private int tabMode;
    private int tabHeight;

    public VerticalTabLayout(Context context) {
        this(context, null);
    }

    public VerticalTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.VerticalTabLayout);
        indicatorColor = typedArray.getColor(ResourceIds.Styleable.VerticalTabLayout_indicator_color,
                ContextCompat.getColor(context, ResourceIds.Color2.colorAccent));
        indicatorWidth = typedArray.getDimension(ResourceIds.Styleable.VerticalTabLayout_indicator_width, 3 * density);
        indicatorCorners = typedArray.getDimension(ResourceIds.Styleable.VerticalTabLayout_indicator_corners, 0);
        indicatorGravity = typedArray.getInteger(ResourceIds.Styleable.VerticalTabLayout_indicator_gravity, Gravity.LEFT);
        tabMargin = typedArray.getDimensionPixelSize(ResourceIds.Styleable.VerticalTabLayout_tab_margin, 0);
        tabMode = typedArray.getInteger(ResourceIds.Styleable.VerticalTabLayout_tab_mode, TAB_MODE_SCROLLABLE);
        tabHeight = typedArray.getDimensionPixelSize(ResourceIds.Styleable.VerticalTabLayout_tab_height, Math.round(50 * density));
        typedArray.recycle();

        // In fixed mode the tabs share the height, so the strip must fill it
        setFillViewport(tabMode == TAB_MODE_FIXED);
        setVerticalScrollBarEnabled(false);
        tabStrip = new TabStrip(context);
        addView(tabStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Removes every tab.
     */
    public void a() {
        tabStrip.removeAllViews();
        selectedPosition = -1;
        tabStrip.invalidate();
    }

    /**
     * Adds a tab at the end; the first tab added is selected.
     */
    public void a(d tab) {
        LinearLayout.LayoutParams params;
        if (tabMode == TAB_MODE_FIXED) {
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0F);
        } else {
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, tabHeight);
        }
        if (tabStrip.getChildCount() > 0) {
            params.topMargin = tabMargin;
        }
        tabStrip.addView(tab, params);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                setTabSelected(tabStrip.indexOfChild(view));
            }
        });
        if (tabStrip.getChildCount() == 1) {
            setTabSelected(0);
        }
    }

    /**
     * Adds a listener told when a tab is selected, or tapped again while selected.
     */
    public void a(b listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    private void setTabSelected(int position) {
        if (position < 0 || position >= tabStrip.getChildCount()) {
            return;
        }
        d tab = (d) tabStrip.getChildAt(position);
        if (position == selectedPosition) {
            for (b listener : listeners) {
                listener.b(tab, position);
            }
            return;
        }
        if (selectedPosition >= 0 && selectedPosition < tabStrip.getChildCount()) {
            ((d) tabStrip.getChildAt(selectedPosition)).setChecked(false);
        }
        selectedPosition = position;
        tab.setChecked(true);
        tabStrip.invalidate();
        scrollToTab(tab);
        for (b listener : listeners) {
            listener.a(tab, position);
        }
    }

    // Scrolls just enough to show the whole tab
    private void scrollToTab(View tab) {
        if (tab.getTop() < getScrollY()) {
            smoothScrollTo(0, tab.getTop());
        } else if (tab.getBottom() > getScrollY() + getHeight()) {
            smoothScrollTo(0, tab.getBottom() - getHeight());
        }
    }

    /**
     * Holds the tabs and draws the indicator beside the selected one.
     */
    private class TabStrip extends LinearLayout {

        private Paint indicatorPaint = new Paint();
        private RectF indicatorRect = new RectF();

        TabStrip(Context context) {
            super(context);
            setOrientation(VERTICAL);
            setWillNotDraw(false);
            indicatorPaint.setAntiAlias(true);
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            // A fill indicator goes behind the tabs, a side bar over them
            boolean fill = indicatorGravity == Gravity.FILL;
            if (fill) {
                drawIndicator(canvas);
            }
            super.dispatchDraw(canvas);
            if (!fill) {
                drawIndicator(canvas);
            }
        }

        private void drawIndicator(Canvas canvas) {
            if (selectedPosition < 0 || selectedPosition >= getChildCount()) {
                return;
            }
            View tab = getChildAt(selectedPosition);
            if (indicatorGravity == Gravity.RIGHT) {
                indicatorRect.set(getWidth() - indicatorWidth, tab.getTop(), getWidth(), tab.getBottom());
            } else if (indicatorGravity == Gravity.FILL) {
                indicatorRect.set(0, tab.getTop(), getWidth(), tab.getBottom());
            } else {
                indicatorRect.set(0, tab.getTop(), indicatorWidth, tab.getBottom());
            }
            indicatorPaint.setColor(indicatorColor);
            canvas.drawRoundRect(indicatorRect, indicatorCorners, indicatorCorners, indicatorPaint);
        }
    }

    /**
     * Told about tab selection: a when a tab becomes selected, b when the selected tab is tapped
     * again.
     */
    public interface b {
        void a(d tab, int position);

        void b(d tab, int position);
    }
}
