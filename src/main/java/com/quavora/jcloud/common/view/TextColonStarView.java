/*
 * Star label for text that ends in a full-width colon, placing the asterisk before the colon
 * instead of after it.
 */
package com.quavora.jcloud.common.view;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

public class TextColonStarView extends TextStarView {

    public TextColonStarView(Context context) {
        super(context);
    }

    public TextColonStarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextColonStarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void addStar() {
        String text = getText().toString();
        // Text must be non-empty or substring throws; e.g. "Name：" becomes "Name*：", with only the
        // star at index 4 coloured.
        text = text.substring(0, text.length() - 1);
        SpannableStringBuilder spWhich = new SpannableStringBuilder(text + "*：");
        spWhich.setSpan(new ForegroundColorSpan(getColor()), text.length(), text.length() + 1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        setText(spWhich);
    }

    @Override
    protected void removeStar() {
        String text = getText().toString();
        // Strips the trailing star and colon, then restores the colon as plain text with no span.
        text = text.substring(0, text.length() - 2) + "：";
        setText(text);
    }
}
