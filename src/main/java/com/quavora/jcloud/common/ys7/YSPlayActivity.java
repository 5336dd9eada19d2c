/*
 * start checks its inputs and passes the play URL, access token and device id as intent extras.
 * onCreate reads them back, binds the status views and gives the URL to the EZUIPlayer, with a
 * centred spinner as its loading view. While resumed, pollTask requests the device state and,
 * after each reply or error, posts itself again two seconds later through EventCenter. The polling
 * flag and the removal in onPause end that loop, and replies reach the screen through updateInfo
 * and the MonitorManager helpers.
 */
package com.quavora.jcloud.common.ys7;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ezvizuikit.open.EZUIPlayer;
import com.ezvizuikit.open.c;
import com.quavora.jcloud.AppConst;
import com.quavora.jcloud.BaseActivity;
import com.quavora.jcloud.R;
import com.quavora.jcloud.api.ApiClient;
import com.quavora.jcloud.base.BaseApplication;
import com.quavora.jcloud.base.eventcenter.EventCenter;
import com.quavora.jcloud.base.material.MaterialProgressBarCycle;
import com.quavora.jcloud.base.okhttp.BaseRequest;
import com.quavora.jcloud.base.util.JsonUtil;
import com.quavora.jcloud.base.util.ToastUtil;
import com.quavora.jcloud.common.bean.YSPlayStateBean;
import com.quavora.jcloud.monitor.MonitorManager;

import java.util.Calendar;

/**
 * 播放萤石云视频并轮询设备状态的Activity.
 */
public class YSPlayActivity extends BaseActivity implements EZUIPlayer.a {

    /**
     * Intent extra keys shared by start and onCreate.
     */
    private static final String KEY_PLAY_URL = "KEY_PLAY_URL";
    private static final String KEY_ACCESS_TOKEN = "KEY_ACCESS_TOKEN";
    private static final String KEY_ID = "KEY_ID";

    private EZUIPlayer player;
    private View container;
    private TextView progView;
    private TextView cycTimeView;
    private TextView toolView;
    private TextView burdenView;
    private TextView spRateView;
    private TextView cutRateView;
    private TextView sInfoView;
    private TextView fInfoView;
    private String deviceId;
    /**
     * True only between onResume and onPause; a request still in flight at pause sees false and
     * does not schedule another round.
     */
    private boolean polling;
    private Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            ApiClient.getFacilityState(deviceId, new BaseRequest.ResponseCallback() {
                // Called for both outcomes so an error does not stop polling; rounds are spaced
                // 2000 ms after each reply, not at a fixed rate.
                private void scheduleNext() {
                    if (polling) {
                        EventCenter.getInstance().postDelayed(pollTask, 2000L);
                    }
                }

                @Override
                public void onError(int errorCode, String msg) {
                    ToastUtil.showToast(msg);
                    scheduleNext();
                }

                @Override
                public void onSuccess(String response) {
                    YSPlayStateBean data = JsonUtil.fromJson2(response,
                            YSPlayStateBean.class);
                    updateInfo(data);
                    scheduleNext();
                }
            });
        }
    };

    public static void start(Context context, String playUrl, String accessToken, String id) {
        // Without a play URL or token nothing starts and no message is shown; the id is not
        // checked and may be null.
        if (!TextUtils.isEmpty(playUrl) && !TextUtils.isEmpty(accessToken)) {
            Intent intent = new Intent(context, YSPlayActivity.class);
            intent.putExtra(KEY_PLAY_URL, playUrl);
            intent.putExtra(KEY_ACCESS_TOKEN, accessToken);
            intent.putExtra(KEY_ID, id);
            context.startActivity(intent);
        }
    }

    private void updateInfo(YSPlayStateBean data) {
        // Each section updates only when its part of the reply is present, so missing parts keep
        // their previous values on screen; toolView is set unconditionally.
        if (data != null) {
            Resources res = getResources();
            if (data.prog != null) {
                progView.setText(res.getString(R.string.monitor_program) + ":" +
                        data.prog.name);
                cycTimeView.setText(res.getString(R.string.monitor_cycle_time) + ":" +
                        data.prog.cycTime);
            }
            toolView.setText(data.tool);
            if (data.axis != null) {
                burdenView.setText(res.getString(R.string.monitor_burden) + ":" +
                        MonitorManager.joinPercents(data.axis.load));
                spRateView.setText(res.getString(R.string.monitor_spindle_rate) + ":" +
                        data.axis.spRate);
                cutRateView.setText(res.getString(R.string.monitor_cut_rate) + ":" +
                        data.axis.cutRate);
            }
            if (data.coor != null) {
                MonitorManager.fillAxisCoords(data.coor, container);
            }
            if (data.axis != null) {
                MonitorManager.setSpeedTexts(sInfoView, data.axis.spActSpeed, fInfoView,
                        data.axis.cutActSpeed);
            }
        }
    }

    @Override
    public void b() {
        // The only callback here that acts on the player; the others, apart from the error one,
        // are empty.
        player.a();
    }

    @Override
    public void c() {
    }

    @Override
    public void a(int width, int height) {
    }

    @Override
    public void b_() {
    }

    @Override
    public void a(com.ezvizuikit.open.b error) {
        switch (error.b()) {
            case 400901:
                // 摄像头不在线
                ToastUtil.showToast(R.string.monitor_camera_not_online);
                break;
            default:
                // Any other code is shown raw as "code, message".
                ToastUtil.showToast(error.b() + ", " + error.a());
                break;
        }
    }

    @Override
    public void a(Calendar calendar) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ys_play_activity);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        container = findViewById(R.id.container);
        BaseApplication.getInstance().applyWindowInsets(container);
        // Null when start got no id; it is passed unchanged to every poll request.
        deviceId = getIntent().getStringExtra(KEY_ID);
        progView = (TextView) findViewById(R.id.prog);
        cycTimeView = (TextView) findViewById(R.id.cyc_time);
        toolView = (TextView) findViewById(R.id.tool);
        burdenView = (TextView) findViewById(R.id.burden);
        spRateView = (TextView) findViewById(R.id.sp_rate);
        cutRateView = (TextView) findViewById(R.id.cut_rate);
        sInfoView = (TextView) findViewById(R.id.s_info);
        fInfoView = (TextView) findViewById(R.id.f_info);
        player = (EZUIPlayer) findViewById(R.id.player_ui);
        // The two static calls take the application with AppConst.appKey and then the access
        // token; both come before setCallBack and setUrl.
        c.a(getApplication(), AppConst.appKey);
        c.a(getIntent().getStringExtra(KEY_ACCESS_TOKEN));
        player.setCallBack(this);
        final MaterialProgressBarCycle cycle =
                new MaterialProgressBarCycle(YSPlayActivity.this, null);
        final RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        cycle.setLayoutParams(params);
        player.setLoadingView(cycle);
        // The URL is given last, after the callback and loading view are in place.
        player.setUrl(getIntent().getStringExtra(KEY_PLAY_URL));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        player.c();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Polling has already stopped in onPause before this player call.
        player.b();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared as well as removing the task, so a reply arriving later will not post it again.
        polling = false;
        EventCenter.getInstance().remove(pollTask);
    }

    @Override
    protected void onResume() {
        super.onResume();
        polling = true;
        // Posted at once, so the first state request goes out on every resume rather than after a
        // 2s delay.
        EventCenter.getInstance().post(pollTask);
    }
}
