/*
 * Shows a heat rating as a row of three icons inflated from a layout; setHot lights the first
 * icons with one drawable and leaves the rest on a default drawable.
 */
package com.quavora.jcloud.repair.mart;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quavora.jcloud.R;

public class HotView extends LinearLayout {

	private ImageView firstIcon, secondIcon, thirdIcon;

	public HotView(Context context) {
		super(context);
		initViews();
	}

	public HotView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public HotView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	/**
	 * Every constructor ends here, so the three icon fields are set before setHot can be called.
	 */
	private void initViews() {
		inflate(getContext(), R.layout.mart_hot_view, this);
		firstIcon = (ImageView) findViewById(R.id.first);
		secondIcon = (ImageView) findViewById(R.id.second);
		thirdIcon = (ImageView) findViewById(R.id.third);
	}

	/**
	 * 热度分三个级别。1～3
	 * */
	public void setHot(int level) {
		// Only 0, 1 and 2 light fewer than three icons, and any other value, such as 3, 7 or -1,
		// falls to default and lights all three. For example, setHot(2) lights the first two icons
		// and greys the third.
		switch (level) {
			case 0:
				firstIcon.setImageResource(R.drawable.mart_hot_default_icon);
				secondIcon.setImageResource(R.drawable.mart_hot_default_icon);
				thirdIcon.setImageResource(R.drawable.mart_hot_default_icon);
				break;
			case 1:
				firstIcon.setImageResource(R.drawable.mart_hot_icon);
				secondIcon.setImageResource(R.drawable.mart_hot_default_icon);
				thirdIcon.setImageResource(R.drawable.mart_hot_default_icon);
				break;
			case 2:
				firstIcon.setImageResource(R.drawable.mart_hot_icon);
				secondIcon.setImageResource(R.drawable.mart_hot_icon);
				thirdIcon.setImageResource(R.drawable.mart_hot_default_icon);
				break;
			default:
				firstIcon.setImageResource(R.drawable.mart_hot_icon);
				secondIcon.setImageResource(R.drawable.mart_hot_icon);
				thirdIcon.setImageResource(R.drawable.mart_hot_icon);
				break;
		}
	}
}
