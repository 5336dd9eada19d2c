/*
 * Full-screen pager of images whose URLs and starting index arrive as intent extras set by
 * start(). onCreate reads the list, wires the back button and top bar, and hands the list to an
 * inner PagerAdapter. The adapter builds one zoomable image view per page and loads its URL with
 * Glide. Tapping any image slides the top bar out of view or back. After a configuration change
 * the adapter is refreshed, and because every page reports POSITION_NONE, all pages are rebuilt.
 */
package com.quavora.jcloud.repair;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.quavora.jcloud.BaseActivity;
import com.quavora.jcloud.R;
import com.quavora.jcloud.base.BaseApplication;
import com.quavora.jcloud.base.widget.PreviewImageView;
import com.quavora.jcloud.base.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片预览
 */

public class ImagePreviewActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private ViewPager viewPager;
    private List<String> imageUrls;
    private ImagePagerAdapter adapter;
    private View appBarLayout;

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * The extra keys must match the ones read back in onCreate.
     */
    public static void start(Context context, int currPos, ArrayList<String> imageUrls) {
        Intent intent = new Intent(context, ImagePreviewActivity.class);
        intent.putExtra("KEY_POSITION", currPos);
        intent.putStringArrayListExtra("KEY_LIST", imageUrls);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The refresh is posted with a 100 ms delay rather than run inside this callback. It then
        // destroys and re-instantiates every live page.
        viewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        }, 100);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.repair_image_preview_activity);

        imageUrls = getIntent().getStringArrayListExtra("KEY_LIST");

        findViewById(R.id.back).setOnClickListener(this);

        appBarLayout = findViewById(R.id.app_bar_layout);
        // From Lollipop on, the top bar is padded down by the status bar height so its content
        // sits below the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int statusHeight = DisplayUtil.getStatusBarHeight((Context) this);
            appBarLayout.setPadding(0, statusHeight, 0, 0);
        }

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.addOnPageChangeListener(this);
        BaseApplication.getInstance().applyWindowInsets(viewPager);

        adapter = new ImagePagerAdapter();
        viewPager.setAdapter(adapter);

        // Falls back to the first page when the extra is missing.
        int currPos = getIntent().getIntExtra("KEY_POSITION", 0);
        viewPager.setCurrentItem(currPos);
    }

    private class ImagePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return imageUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is a new view that is added to the container and returned as its own key
            // object, which isViewFromObject compares by identity.
            PreviewImageView imageView = new PreviewImageView(container.getContext());
            imageView.enableZoom();
            imageView.enableGestures();
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageView.setOnClickListener(toggleBarClickListener);
            Glide.with(ImagePreviewActivity.this).load(imageUrls.get(position))
                    .placeholder(R.drawable.image_default)
                    .into(imageView);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE for every page makes notifyDataSetChanged drop and rebuild all pages
            // instead of keeping existing ones.
            return POSITION_NONE;
        }
    }

    private View.OnClickListener toggleBarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A translation of 0 means the bar is showing. To hide it, the bar moves up by its own
            // height; any other value slides it back to 0.
            if (appBarLayout.getTranslationY() == 0) {
                appBarLayout.animate().translationY(-appBarLayout.getHeight()).start();
            } else {
                appBarLayout.animate().translationY(0).start();
            }
        }
    };
}
