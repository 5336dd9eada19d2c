/*
 * Shows a menu screen whose four entries each open another screen: the register manager list, the
 * group monitor for the logged-in user's own group, the manufacturer monitor and the factory
 * registration. The back button leaves the screen. The group entry reads the group id and name
 * from a JSON string stored on the user's behavior data, and it does nothing if that string is
 * missing or fails to parse.
 */
package com.quavora.jcloud.monitor;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.quavora.jcloud.AppConst;
import com.quavora.jcloud.BaseActivity;
import com.quavora.jcloud.R;
import com.quavora.jcloud.common.bean.UserBean;
import com.quavora.jcloud.me.UserManager;
import com.quavora.jcloud.monitor.factory.FactoryRegisterActivity;
import com.quavora.jcloud.monitor.group.GroupMonitorActivity;
import com.quavora.jcloud.monitor.manufacturer.ManufacturerMonitorActivity;
import com.quavora.jcloud.register.RegisterManagerActivity;

import org.json.JSONObject;

/**
 * 设备查看
 */
public class MonitorMainActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.monitor_main_activity);
        findViewById(R.id.back).setOnClickListener(this);
        // Forces the register_layout section visible, whatever visibility the layout declares.
        findViewById(R.id.register_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.dispatch_engineer).setOnClickListener(this);
        findViewById(R.id.factory_experience).setOnClickListener(this);
        // the manufacturer monitor and the processor registration have no other entry
        findViewById(R.id.manufacturer_monitor).setOnClickListener(this);
        findViewById(R.id.factory_register).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.dispatch_engineer: {
                Intent intent = new Intent(this, RegisterManagerActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.factory_experience: {
                UserBean user = UserManager.getInstance().getUser();
                // Each link of the chain is checked because there may be no logged-in user or no
                // stored group. In those cases the tap does nothing.
                if (user != null && user.info != null && user.info.behavior != null && !TextUtils.isEmpty(user.info.behavior.group)) {
                    try {
                        // The group field holds a JSON object string. getString throws if either
                        // key is absent, and the catch only prints the trace, so a malformed group
                        // leaves the user on this screen.
                        JSONObject object = new JSONObject(user.info.behavior.group);
                        String group = object.getString(AppConst.Behavior.Group.getIdKey());
                        String name = object.getString(AppConst.Behavior.Group.getNameKey());
                        GroupMonitorActivity.start(this, group, name);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
            case R.id.manufacturer_monitor:
                startActivity(new Intent(this, ManufacturerMonitorActivity.class));
                break;
            case R.id.factory_register:
                startActivity(new Intent(this, FactoryRegisterActivity.class));
                break;
        }
    }
}
