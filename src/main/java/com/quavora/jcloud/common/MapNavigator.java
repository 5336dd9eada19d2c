/*
 * Opens route planning to a destination in an installed map app through its URI scheme, or shows a
 * toast when that app's package is not installed.
 */
package com.quavora.jcloud.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.quavora.jcloud.R;
import com.quavora.jcloud.base.util.Permissions;
import com.quavora.jcloud.base.util.ToastUtil;

public class MapNavigator {

    /**
     * Takes latitude before longitude, the reverse of LocationCallback's order; both are appended
     * to the URI as dlat and dlon, with the app name as the source.
     */
    public static void navigate(Context context, double latitude, double longitude) {
        if (Permissions.isPackageInstalled(context, "com.autonavi.minimap")) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("amapuri://route/plan/?sourceApplication=" + context.getString(R.string.app_name) + "&dlat=" + latitude + "&dlon=" + longitude + "&dev=0&t=0"));
            context.startActivity(intent);
        } else {
            ToastUtil.showToast("您尚未安装高德地图");
        }
    }

}
