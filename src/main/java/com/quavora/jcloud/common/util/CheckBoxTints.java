/*
 * Tints a checkbox button with one fixed color using SRC_IN, which keeps the drawable's shape from
 * its alpha but shows that same color in every state, checked or not.
 */
package com.quavora.jcloud.common.util;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v7.widget.AppCompatCheckBox;

public class CheckBoxTints {

    public static void tintCheckBox(AppCompatCheckBox checkBox) {
        checkBox.setSupportButtonTintMode(PorterDuff.Mode.SRC_IN);
        checkBox.setSupportButtonTintList(ColorStateList.valueOf(Color.parseColor("#2662A0")));
    }

}
