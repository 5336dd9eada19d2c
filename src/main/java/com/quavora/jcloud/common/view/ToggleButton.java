/*
 * Check box that runs CheckBoxTints.tintCheckBox right after super construction in each of its
 * three constructors, whether created in code or inflated from XML.
 */
package com.quavora.jcloud.common.view;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;

import com.quavora.jcloud.common.util.CheckBoxTints;

public class ToggleButton extends AppCompatCheckBox {

    public ToggleButton(Context context) {
        super(context);
        CheckBoxTints.tintCheckBox(this);
    }

    public ToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        CheckBoxTints.tintCheckBox(this);
    }

    public ToggleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        CheckBoxTints.tintCheckBox(this);
    }
}
