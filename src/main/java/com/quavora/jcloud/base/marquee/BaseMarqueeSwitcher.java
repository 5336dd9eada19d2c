package com.quavora.jcloud.base.marquee;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ViewSwitcher;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a list of texts one after another, each sliding up in place of the last; subclasses make
 * the text views.
 */
public abstract class BaseMarqueeSwitcher extends ViewSwitcher implements ViewSwitcher.ViewFactory {

    private static final long INTERVAL = 3000;
    private static final long ANIMATION_DURATION = 500;

    /**
     * Stored as given and read on every step, so changes to the list show without calling
     * setTextList.
     */
    private List<String> textList = new ArrayList<>();
    private int index;

    private Runnable nextTask = new Runnable() {
        @Override
        public void run() {
            if (textList.size() > 1) {
                // Wraps to the first text after the last. Example: with 3 texts, index 2 becomes
                // 0.
                index = (index + 1) % textList.size();
                ((MarqueeTextView) getNextView()).setText(textList.get(index));
                // The hidden view gets the new text first, then slides in over the old one.
                showNext();
            }
            scheduleNext();
        }
    };

    public BaseMarqueeSwitcher(Context context) {
        this(context, null);
    }

    public BaseMarqueeSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFactory(this);
        // The new text slides up from one view height below while the old one slides up out, so
        // the two move together.
        setInAnimation(slide(1.0F, 0.0F));
        setOutAnimation(slide(0.0F, -1.0F));
    }

    private Animation slide(float fromY, float toY) {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(ANIMATION_DURATION);
        return animation;
    }

    /**
     * Makes one of the two views that take turns showing the texts.
     */
    public abstract MarqueeTextView createTextView();

    @Override
    public View makeView() {
        return createTextView();
    }

    /**
     * Replaces the texts and shows the first one at once.
     */
    public void setTextList(List<String> textList) {
        this.textList = textList == null ? new ArrayList<String>() : textList;
        // Does not start the timer; scheduleNext has to be called after this.
        index = 0;
        ((MarqueeTextView) getCurrentView()).setText(this.textList.isEmpty() ? "" : this.textList.get(0));
    }

    /**
     * Shows the next text after the interval, and so on; calling it again restarts the wait.
     */
    public void scheduleNext() {
        removeCallbacks(nextTask);
        if (textList.size() > 1) {
            postDelayed(nextTask, INTERVAL);
        }
    }
}
