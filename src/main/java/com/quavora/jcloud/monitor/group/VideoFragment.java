/*
 * Loads the group's video list once the activity is created and again on each refreshData. It
 * passes the reply's accessToken and its parsed VideoBean list to VideoAdapter, which feeds a
 * recycler view. The group id comes from the host activity as a GroupInfoProvider.
 */
package com.quavora.jcloud.monitor.group;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.reflect.TypeToken;
import com.quavora.jcloud.api.ApiClient;
import com.quavora.jcloud.base.okhttp.BaseRequest;
import com.quavora.jcloud.base.recyclerview.BaseListRecyclerView;
import com.quavora.jcloud.base.util.JsonUtil;
import com.quavora.jcloud.base.util.ToastUtil;
import com.quavora.jcloud.common.bean.VideoBean;

import java.util.List;

import org.json.JSONObject;

/**
 * Video tab of a group: the cameras of its machines. The reply carries the player's access token
 * and the video list.
 */
public class VideoFragment extends GroupBaseFragment {

    private VideoAdapter adapter;

    protected BaseRequest.Callback requestCallback = new BaseRequest.ResponseCallback() {
        @Override
        public void onFailure(int code, String message) {
            if (!isDetachedOrDestroyed()) {
                ToastUtil.showToast(message);
            }
        }

        @Override
        public void onSuccess(String data) {
            if (!isDetachedOrDestroyed()) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // optString gives an empty string when the field is missing, so the token
                    // passed on is never null.
                    adapter.setDeviceSerial(jsonObject.optString("accessToken"));
                    List<VideoBean> videos = JsonUtil.fromJsonList(jsonObject.optString("list"),
                            new TypeToken<List<VideoBean>>() {});
                    // A null list keeps the current items; a JSON parse failure is caught below
                    // and also leaves them in place.
                    if (videos != null) {
                        adapter.setItems(videos);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    protected String getGroupId() {
        // Casting the context needs the fragment attached to a host that implements
        // GroupInfoProvider.
        return ((GroupInfoProvider) getContext()).getGroupId();
    }

    @Override
    public void refreshData() {
        ApiClient.getGroupVideo(getGroupId(), requestCallback);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        BaseListRecyclerView recyclerView = new BaseListRecyclerView(getContext());
        adapter = new VideoAdapter(this);
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs after onCreateView, so the adapter exists when the reply lands.
        refreshData();
    }
}
