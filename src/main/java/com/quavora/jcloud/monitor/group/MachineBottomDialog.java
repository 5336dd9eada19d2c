/*
 * Bottom card that shows a tapped machine's name and state above a look label; tapping anywhere on
 * the card dismisses it and passes the bound machine to the listener.
 */
package com.quavora.jcloud.monitor.group;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavora.jcloud.AppConst;
import com.quavora.jcloud.R;
import com.quavora.jcloud.base.dialog.BaseDialog;
import com.quavora.jcloud.common.bean.CNCBean;

/**
 * Bottom card for a machine tapped on the group map: its name and state. Tapping the card hides
 * it and hands the machine to the listener.
 */
public class MachineBottomDialog extends BaseDialog implements View.OnClickListener {

    private OnHideListener listener;
    private CNCBean bean;
    private TextView nameText;
    private TextView stateText;

    /**
     * The whole content layout takes the click, not only the look label.
     */
    public MachineBottomDialog(Context context, OnHideListener listener) {
        super(context);
        this.listener = listener;
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(32, 32, 32, 32);
        nameText = new TextView(context);
        stateText = new TextView(context);
        TextView lookText = new TextView(context);
        lookText.setText(R.string.monitor_look);
        content.addView(nameText);
        content.addView(stateText);
        content.addView(lookText);
        content.setOnClickListener(this);
        setContentView(content);
    }

    /**
     * Call this before showing the card: it stores the bean for the click and reads bean.name, so
     * the bean must not be null, and it returns this for chaining.
     */
    public MachineBottomDialog bind(CNCBean bean) {
        this.bean = bean;
        nameText.setText(bean.name);
        AppConst.setStateText(stateText, bean.state);
        return this;
    }

    @Override
    public void onClick(View v) {
        // The card is dismissed first, then the listener is told; if bind was never called, the
        // listener gets null.
        dismiss();
        if (listener != null) {
            listener.onHide(bean);
        }
    }

    public interface OnHideListener {
        void onHide(CNCBean bean);
    }
}
