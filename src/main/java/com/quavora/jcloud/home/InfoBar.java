/*
 * Notice strip on the home screen. It formats each InfoBean message with a string resource and
 * hands the resulting lines to an InfoBarText switcher. A null or empty list hides the whole bar;
 * otherwise the bar is made visible and the text rotation is started with scheduleNext.
 */
package com.quavora.jcloud.home;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.quavora.jcloud.R;
import com.quavora.jcloud.common.bean.InfoBean;

import java.util.ArrayList;
import java.util.List;

public class InfoBar extends FrameLayout {

    private InfoBarText textView;

    public InfoBar(Context context) {
        this(context, null);
    }

    public InfoBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InfoBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.home_info_bar_content, this);
        // The background colour is set in code after the content has been inflated into this
        // layout.
        setBackgroundColor(getContext().getResources().getColor(R.color.info_bar_color));
        textView = (InfoBarText) findViewById(R.id.message);
    }

    public void setData(List<InfoBean> infoDtoList) {
        if (infoDtoList != null && !infoDtoList.isEmpty()) {
            setVisibility(VISIBLE);
            List<String> textList = new ArrayList<>();
            for (InfoBean infoBean: infoDtoList) {
                // Beans with a null or empty msg are dropped. A non-empty input can therefore
                // yield an empty text list while the bar stays visible.
                if (!TextUtils.isEmpty(infoBean.msg)) {
                    textList.add(getContext().getString(R.string.info_bar_notify_format, infoBean.msg));
                }
            }
            textView.setTextList(textList);
            // Called after every new list, so rotation starts over with the fresh lines.
            textView.scheduleNext();
        } else {
            setVisibility(GONE);
        }
    }
}
