/*
 * Shows the service-requirement variant of the outsourced-process list: start4 puts a type string
 * into the Intent data URI, isService always returns true, and getTitleText picks the header from
 * the inherited type value.
 */
package com.quavora.jcloud.taskresources;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.quavora.jcloud.R;

/**
 * 服务需求列表
 */

public class ServiceRequirementListActiviry extends OutsideProcessListActivity {

    public static void start4(Activity context, String type){
        Intent intent = new Intent(context, ServiceRequirementListActiviry.class);
        intent.setData(Uri.parse(type));
        context.startActivity(intent);
    }

    @Override
    protected boolean isService() {
        return true;
    }

    @Override
    protected String getTitleText() {

        String title ="";
        // Only "bid", "publish" and "attention" get their own titles, and any other value falls to
        // the general title. type must be non-null, because a switch on a null String throws.
        switch (type){

            case "bid":
                title = getString(R.string.service_require_bid);
                break;
            case "publish":
                title = getString(R.string.service_require_publish);
                break;
            case "attention":
                title = getString(R.string.service_require_attention);
                break;
            default:
                title = getString(R.string.home_menu_service_requirements);
                break;
        }
        return title;
    }
}
