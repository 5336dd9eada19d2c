/*
 * Text view that marks its text with a trailing coloured asterisk from the moment it is built.
 * Every constructor calls init, which sets starred and calls the overridable addStar, so a
 * subclass's version runs during construction on whatever text the super constructor set. setStar
 * switches the mark through addStar or removeStar only when the state actually changes.
 */
package com.quavora.jcloud.common.view;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextStarView extends TextView {

    protected boolean starred;

    public TextStarView(Context context) {
        super(context);
        init();
    }

    public TextStarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TextStarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        starred = true;
        addStar();
    }

    protected void addStar() {
        String text = getText().toString();
        // Only the appended asterisk carries the colour span; the original text stays unstyled.
        SpannableStringBuilder spWhich = new SpannableStringBuilder(text + "*");
        spWhich.setSpan(new ForegroundColorSpan(getColor()), text.length(), spWhich.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        setText(spWhich);
    }

    protected void removeStar() {
        String text = getText().toString();
        // Drops the last character as the star; setting a plain String also discards the span.
        text = text.substring(0, text.length() - 1);
        setText(text);
    }

    protected final int getColor() {
        return Color.parseColor("#ff323f");
    }

    public final void setStar(boolean starred) {
        if (this.starred == starred) {
            return;
        }
        this.starred = starred;
        if (starred) {
            addStar();
        } else {
            removeStar();
        }
    }
}
