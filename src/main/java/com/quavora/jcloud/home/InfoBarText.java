/*
 * Text switcher for the notice bar. Its only job is to supply the styled MarqueeTextView that
 * BaseMarqueeSwitcher uses for each line.
 */
package com.quavora.jcloud.home;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.quavora.jcloud.base.marquee.BaseMarqueeSwitcher;
import com.quavora.jcloud.base.marquee.MarqueeTextView;

public class InfoBarText extends BaseMarqueeSwitcher {

    public InfoBarText(Context context) {
        super(context);
    }

    public InfoBarText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public MarqueeTextView createTextView() {
        MarqueeTextView textView = new MarqueeTextView(getContext());
        textView.setTextColor(getResources().getColor(android.R.color.black));
        // The size is in dip, so it scales with screen density but not with the user's font scale
        // setting.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        textView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Each line fills the bar and is vertically centred, so lines switch within the same band.
        textView.setGravity(Gravity.CENTER_VERTICAL);
        return textView;
    }
}
