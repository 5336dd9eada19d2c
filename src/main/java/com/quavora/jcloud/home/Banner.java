/*
 * Home banner carousel: an auto-scrolling pager of remote cover images with a BannerIndicator
 * underneath. The adapter reports a near-endless page count and maps each page position onto the
 * real list with a modulo, so paging wraps in both directions. The indicator reads the adapter's
 * real count and the pager's current item to pick the highlighted mark. setData replaces the list
 * and refreshes the indicator, and tapping a page opens its url in NewsDescActivity.
 */
package com.quavora.jcloud.home;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.quavora.jcloud.R;
import com.quavora.jcloud.base.autoscrollviewpager.AutoScrollViewPager;
import com.quavora.jcloud.common.bean.BannerBean;

import java.util.ArrayList;
import java.util.List;

public class Banner extends FrameLayout {

    private AutoScrollViewPager viewPager;
    private BannerAdapter adapter;
    private BannerIndicator indicator;
    /**
     * Fixed banner height in pixels: 105dp scaled by density, e.g. 105 * 3.0 = 315px. It is used
     * both by onMeasure and by each page's layout params.
     */
    private int itemHeight;

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Banner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        itemHeight = Math.round(105 * density);

        LayoutInflater.from(getContext()).inflate(R.layout.home_banner, this, true);
        viewPager = (AutoScrollViewPager) findViewById(R.id.view_pager);
        adapter = new BannerAdapter();
        viewPager.setAdapter(adapter);

        indicator = (BannerIndicator) findViewById(R.id.indicator);
        // setViewPager reads the pager's adapter, so it must run after setAdapter above.
        indicator.setViewPager(viewPager);

        // Pages advance every 3000 ms.
        viewPager.setInterval(3000);
        // Starting in the middle of the virtual range leaves room to swipe backwards. The items
        // list is still empty at this point, so getCount is 0 and this asks for item 0.
        viewPager.setCurrentItem(adapter.getCount() / 2);
        viewPager.startAutoScroll();
    }

    public void startAutoScroll() {
        viewPager.startAutoScroll();
    }

    public void stopAutoScroll() {
        viewPager.stopAutoScroll();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height spec is ignored; the banner is always exactly itemHeight tall.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setData(List<BannerBean> data) {
        adapter.setItems(data);
    }

    public class BannerAdapter extends PagerAdapter {

        List<BannerBean> items = new ArrayList<>();

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged drop and rebuild every live page, so
            // replaced items appear at once.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            // Integer.MAX_VALUE pages makes the carousel effectively endless. The count is 0 when
            // the list is empty, so the pager creates no pages and instantiateItem's modulo never
            // divides by zero.
            return items.size() == 0 ? 0 : Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Maps the virtual position to a real index, e.g. position 1073741823 with 4 items
            // gives 1073741823 % 4 = 3.
            position = position % items.size();
            BannerBean item = items.get(position);
            ImageView imageView = new ImageView(container.getContext());
            // The bean rides on the view's tag so the single shared click listener can tell which
            // item was tapped.
            imageView.setTag(R.id.banner_item_tag, item);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));

            Glide.with(container.getContext()).load(item.cover).centerCrop().crossFade().into(imageView);

            container.addView(imageView);
            imageView.setOnClickListener(itemClickListener);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        public int getRealCount() {
            return items.size();
        }

        /**
         * Null input is ignored and keeps the current items; a non-null list is copied into the
         * adapter's own list.
         */
        public void setItems(List<BannerBean> items) {
            if(items!=null){
                this.items.clear();
                this.items.addAll(items);
                notifyDataSetChanged();
                // The indicator's width depends on the item count, so it needs a new layout pass
                // as well as a redraw.
                indicator.refresh();
            }
        }
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            BannerBean item = (BannerBean) view.getTag(R.id.banner_item_tag);
            // Passes an empty title, which lets NewsDescActivity show the loaded page's own title
            // instead.
            NewsDescActivity.start(view.getContext(), "", item.url);
        }
    };
}
