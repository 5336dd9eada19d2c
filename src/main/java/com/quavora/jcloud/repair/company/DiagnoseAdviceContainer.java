/*
 * Fetches one page of alarms for a task id through ApiClient.getCncAlarms and reads the "alarm"
 * array from the JSON reply. It then rebuilds the item container with one inflated row per alarm.
 * The next and previous page buttons move the shared pageIndex and reload, and setTaskId starts
 * the first load. Tapping a row's diagnose button opens the alarm details screen with the task id
 * and that alarm's id.
 */
package com.quavora.jcloud.repair.company;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.quavora.jcloud.R;
import com.quavora.jcloud.api.ApiClient;
import com.quavora.jcloud.base.okhttp.BaseRequest;
import com.quavora.jcloud.base.util.JsonUtil;
import com.quavora.jcloud.base.util.ToastUtil;
import com.quavora.jcloud.common.bean.AlarmBean;
import com.quavora.jcloud.repair.diagnose.DiagnoseAlarmDetailsActivity;

import java.util.List;

import org.json.JSONObject;

/**
 * Paged list of alarm items for one task; stays hidden until a load returns at least one alarm,
 * and hides again when the first page comes back empty.
 */
public class DiagnoseAdviceContainer extends LinearLayout implements View.OnClickListener {
    /**
     * Zero-based page number sent with each request. It never goes below 0, because the
     * previous-page button clamps it and setData only steps back when it is above 0.
     */
    private int pageIndex = 0;
    
    /**
     * While this is null or empty, loading does nothing and the paging buttons are ignored.
     */
    private String taskId;
    
    private ViewGroup itemContainer;
    
    public DiagnoseAdviceContainer(Context context) {
        super(context);
        initView();
    }
    
    public DiagnoseAdviceContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }
    
    public DiagnoseAdviceContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }
    
    private void initView() {
        setOrientation(VERTICAL);
        setVisibility(GONE);
        inflate(getContext(), R.layout.company_diagnose_advice_container, this);
        itemContainer = (ViewGroup) findViewById(R.id.container);
        findViewById(R.id.next_page).setOnClickListener(this);
        findViewById(R.id.last_page).setOnClickListener(this);
    }
    
    /**
     * isLast hides the divider under the final row, so the list has no trailing separator.
     */
    private void addAlarmItem(AlarmBean bean, boolean isLast) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.company_diagnosis_item, itemContainer, false);
        ((TextView) view.findViewById(R.id.id)).setText(bean.code);
        ((TextView) view.findViewById(R.id.time)).setText(bean.duration);
        ((TextView) view.findViewById(R.id.desc)).setText(bean.msg);
        view.findViewById(R.id.divider).setVisibility(isLast ? GONE : VISIBLE);
        View diagnoseView = view.findViewById(R.id.diagnose);
        // The bean is stored as a tag so the default branch of onClick can read the clicked
        // alarm's id back.
        diagnoseView.setTag(bean);
        diagnoseView.setOnClickListener(this);
        itemContainer.addView(view);
    }
    
    private void loadAdvice() {
        if (!TextUtils.isEmpty(taskId)) {
            ApiClient.getCncAlarms(taskId, pageIndex, new BaseRequest.ResponseCallback() {
                @Override
                public void onFailure(int code, String message) {
                    ToastUtil.showToast(message);
                }
                
                @Override
                public void onSuccess(String response) {
                    // If the JSON is malformed or the "alarm" key is missing, the error is printed
                    // and the rows shown before stay in place.
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        List<AlarmBean> list = JsonUtil.fromJsonList(jsonObject.getString("alarm"),
                            new TypeToken<List<AlarmBean>>() {});
                        DiagnoseAdviceContainer.this.setData(list);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
    
    private void setData(List<AlarmBean> list) {
        // Example: the user is on page 3 and the reply is empty, so pageIndex drops to 2 and that
        // page is requested again. An empty page 0 skips this and falls through to hide the view.
        if ((list == null || list.isEmpty()) && pageIndex > 0) {
            // Past the last page: step back and reload the previous one.
            pageIndex--;
            loadAdvice();
            return;
        }
        // Old rows are cleared before the new page is added, so pages never pile up.
        itemContainer.removeAllViews();
        if (list == null || list.isEmpty()) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            int i = 0;
            for (AlarmBean bean : list) {
                // The pre-increment makes the check true only for the final bean. With three
                // beans, i becomes 1, 2 and 3, and only the third row hides its divider.
                addAlarmItem(bean, ++i == list.size());
            }
        }
    }
    
    /**
     * pageIndex is not reset here, so a new task id is loaded at whatever page is current.
     */
    public void setTaskId(String taskId) {
        this.taskId = taskId;
        loadAdvice();
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next_page:
                if (!TextUtils.isEmpty(taskId)) {
                    // There is no upper bound; paging past the end yields an empty list, and
                    // setData then steps back to the previous page.
                    pageIndex++;
                    loadAdvice();
                }
                break;
            case R.id.last_page:
                if (!TextUtils.isEmpty(taskId)) {
                    // Example: on page 0 the index goes to -1, is clamped back to 0, and page 0 is
                    // reloaded.
                    pageIndex--;
                    if (pageIndex < 0) {
                        pageIndex = 0;
                    }
                    loadAdvice();
                }
                break;
            default:
                // the diagnose button of an alarm item carries its AlarmBean as tag
                AlarmBean tag = (AlarmBean) v.getTag();
                DiagnoseAlarmDetailsActivity.startDetails(getContext(), taskId, tag.id);
                break;
        }
    }
}
