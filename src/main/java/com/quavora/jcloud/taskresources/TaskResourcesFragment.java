/*
 * Builds the task-resources dashboard, which shows counts for outsourced processes, service
 * requirements, information resources and spare parts, plus tiles that open the matching list
 * screens. onCreateView binds each count TextView and registers the fragment as the click listener
 * for every tile. loadStatistics fetches one combined statistics response and writes its running
 * and total counts into those views. The request runs when the activity is created, on every
 * resume, when the fragment is shown again and on pull-to-refresh, and onClick turns each tile
 * into a category and type for the list activity it starts.
 */
package com.quavora.jcloud.taskresources;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavora.jcloud.BaseFragment;
import com.quavora.jcloud.R;
import com.quavora.jcloud.api.ApiClient;
import com.quavora.jcloud.base.okhttp.BaseRequest;
import com.quavora.jcloud.base.util.JsonUtil;
import com.quavora.jcloud.base.util.ToastUtil;
import com.quavora.jcloud.common.bean.TaskResourcesBean;
import com.quavora.jcloud.messages.MessageViewWidget;

/**
 * 任务资源页面
 */

public class TaskResourcesFragment extends BaseFragment implements View.OnClickListener {


    private SwipeRefreshLayout refreshLayout;
    private MessageViewWidget messageView;
    //外购我发布
    private View publishMeView;
    private TextView out_publish_running;
    private TextView out_publish_total;
    //外购我投标
    private View outBidMeView;
    private TextView outBidRunning,outBidTotal;
    //服务我发布
    private View servicePublishView;
    private TextView needsPublishRunning,needsPublishTotal;
    //服务我投标
    private View serviceBidView;
    private TextView needsBidRunning,needsBidTotal;

    //信息我发布
    private View infoPublishView;
    private TextView infoPublishTotal;
    //信息我留言
    private View infoMessagedView;
    private TextView infoMessagedTotal;

    //配件我留言
    private View partsMessagedView;
    private TextView partsMessagedTotal;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every view field is assigned here, and loadStatistics and stopRefreshing use them
        // without null checks, so they may only run after this method has returned.
        View view  = inflater.inflate(R.layout.taskresources_fragment,container,false);
        messageView = (MessageViewWidget)view.findViewById(R.id.nav_message);
        refreshLayout =(SwipeRefreshLayout)view.findViewById(R.id.swipe_refresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadStatistics();
            }
        });
        publishMeView = view.findViewById(R.id.out_resources_me_publish);
        publishMeView.setOnClickListener(this);
        out_publish_running = (TextView)view.findViewById(R.id.out_resources_publish_running);
        out_publish_total = (TextView)view.findViewById(R.id.out_resources_publish_total);
        outBidMeView = view.findViewById(R.id.out_resources_me_bid);
        outBidMeView.setOnClickListener(this);
        outBidRunning = (TextView)view.findViewById(R.id.out_resources_bid_running);
        outBidTotal = (TextView)view.findViewById(R.id.out_resources_bid_total);
        //服务我发布
        servicePublishView = view.findViewById(R.id.service_requirements_me_publish);
        servicePublishView.setOnClickListener(this);
        needsPublishRunning = (TextView)view.findViewById(R.id.needs_publish_running);
        needsPublishTotal = (TextView)view.findViewById(R.id.needs_publish_total);

        serviceBidView = view.findViewById(R.id.service_requirements_me_bid);
        serviceBidView.setOnClickListener(this);
        needsBidRunning = (TextView)view.findViewById(R.id.needs_bid_running);
        needsBidTotal = (TextView)view.findViewById(R.id.needs_bid_total);

        // The information and spare-parts tiles show a single total, unlike the outsourcing and
        // service tiles, which also show a running count.
        infoPublishView = view.findViewById(R.id.info_resources_me_publish);
        infoPublishView.setOnClickListener(this);
        infoPublishTotal = (TextView)view.findViewById(R.id.info_publish_total);

        infoMessagedView = view.findViewById(R.id.info_resources_me_messaged);
        infoMessagedView.setOnClickListener(this);
        infoMessagedTotal = (TextView)view.findViewById(R.id.info_messaged_total);
        partsMessagedView = view.findViewById(R.id.spare_parts_market_me_messaged);
        partsMessagedView.setOnClickListener(this);
        partsMessagedTotal = (TextView)view.findViewById(R.id.parts_messaged_total);





        // The follow tiles only open lists and carry no counts, so no text views are looked up for
        // them.
        view.findViewById(R.id.follow_out_resources).setOnClickListener(this);
        view.findViewById(R.id.follow_service_requirement).setOnClickListener(this);
        view.findViewById(R.id.follow_info_resources).setOnClickListener(this);
        view.findViewById(R.id.follow_spareparts).setOnClickListener(this);
        view.findViewById(R.id.follow_users).setOnClickListener(this);


        return view ;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs after onCreateView, so every count view is bound before the first request.
        loadStatistics();
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // This guards against a resume before the view exists, when messageView is still unset.
        if(messageView!=null){
            messageView.refreshIcon();
        }
        // Reloading on each resume updates the counts after the user returns from one of the list
        // activities opened in onClick.
        loadStatistics();
    }
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Fragments switched with show and hide don't get onResume, so a fragment that becomes
        // visible again reloads here, and hiding it requests nothing.
        if(!hidden){
            loadStatistics();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }
    private void loadStatistics(){

        // Both handlers clear the swipe indicator first. onFailure also shows the server message
        // as a toast and leaves the previous counts on screen.
        ApiClient.getTasks(new BaseRequest.ResponseCallback() {
            @Override
            public void onFailure(int statusCode, String message) {
                super.onFailure(statusCode, message);
                stopRefreshing();
                ToastUtil.showToast(message);
            }

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                stopRefreshing();
                // This check comes after stopRefreshing, so the indicator is cleared even when the
                // fragment has gone. Past this point, getString and the views need a live,
                // attached fragment.
                if (isDetachedOrDestroyed()) {
                    return;
                }
                // Every nested group (outsource, needs, info, parts and their publish, bid or msg
                // entries) is read without null checks, so the response must contain all of them.
                // Each running line formats process and each total line formats total into a
                // string resource; for example, a publish.process of 3 fills
                // task_resources_running with 3.
                TaskResourcesBean bean = JsonUtil.fromJson2(response,TaskResourcesBean.class);
                out_publish_running.setText(getString(R.string.task_resources_running,bean.outsource.publish.process));
                out_publish_total.setText(getString(R.string.task_resources_total,bean.outsource.publish.total));

                outBidRunning.setText(getString(R.string.task_resources_running,bean.outsource.bid.process));
                outBidTotal.setText(getString(R.string.task_resources_total,bean.outsource.bid.total));

                needsPublishRunning.setText(getString(R.string.task_resources_running,bean.needs.publish.process));
                needsPublishTotal.setText(getString(R.string.task_resources_total,bean.needs.publish.total));

                needsBidRunning.setText(getString(R.string.task_resources_running,bean.needs.bid.process));
                needsBidTotal.setText(getString(R.string.task_resources_total,bean.needs.bid.total));
                // The info and parts groups supply only totals here, which matches the single text
                // view on each of their tiles.
                infoPublishTotal.setText(getString(R.string.task_resources_total,bean.info.publish.total));
                infoMessagedTotal.setText(getString(R.string.task_resources_total,bean.info.msg.total));

                partsMessagedTotal.setText(getString(R.string.task_resources_total,bean.parts.msg.total));

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each tile passes a type string to the screen it opens. Service tiles go through start4
        // of ServiceRequirementListActiviry, and information and spare-parts tiles go through
        // TaskResourcesCommonListActivity with their category, so "spareparts" with "messaged"
        // shows the spareparts_messaged title there. Outsourcing tiles pass their type to
        // OutsideProcessListActivity, and follow_users opens AttentionUserActivity instead.
        switch (v.getId()){
            case R.id.out_resources_me_publish:
                OutsideProcessListActivity.start(getActivity(),"publish");
                break;
            case R.id.out_resources_me_bid:
                OutsideProcessListActivity.start(getActivity(),"bid");//投标
                break;
            case R.id.service_requirements_me_publish:
                ServiceRequirementListActiviry.start4(getActivity(),"publish");//服务需求我发布
                break;
            case R.id.service_requirements_me_bid:
                ServiceRequirementListActiviry.start4(getActivity(),"bid");//服务需求我投标
                break;
            case R.id.info_resources_me_publish:
                TaskResourcesCommonListActivity.start(getActivity(),"info_resources","publish");
                break;
            case R.id.info_resources_me_messaged:
                TaskResourcesCommonListActivity.start(getActivity(),"info_resources","messaged");
                break;
            case R.id.spare_parts_market_me_messaged:
                TaskResourcesCommonListActivity.start(getActivity(),"spareparts","messaged");
                break;
            case R.id.follow_out_resources:
                OutsideProcessListActivity.start(getActivity(),"attention");
                break;
            case R.id.follow_service_requirement:
                ServiceRequirementListActiviry.start4(getActivity(),"attention");//收藏
                break;
            case R.id.follow_info_resources:
                TaskResourcesCommonListActivity.start(getActivity(),"info_resources","attention");
                break;
            case R.id.follow_spareparts:
                TaskResourcesCommonListActivity.start(getActivity(),"spareparts","attention");
                break;
            case R.id.follow_users:
                AttentionUserActivity.start(getContext());
                break;
        }
    }

    private void stopRefreshing() {
        // This clears the indicator only while it is showing, so a load started by a lifecycle
        // callback leaves it alone unless a pull-to-refresh is in progress.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }
}
