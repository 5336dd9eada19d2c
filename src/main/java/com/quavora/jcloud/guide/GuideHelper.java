/*
 * Maps each guide key to the drawables shown for it and decides, once per key, whether to show
 * that guide. show2 first checks the current user's roles, then a per-key preference flag that
 * defaults to true. A single image goes into a GuideDialog and more than one opens GuideActivity.
 * The flag is then written false, so the guide is not offered again.
 */
package com.quavora.jcloud.guide;

import android.app.Activity;

import com.quavora.jcloud.AppConst;
import com.quavora.jcloud.R;
import com.quavora.jcloud.base.util.PrefsUtil;
import com.quavora.jcloud.common.GuideDialog;
import com.quavora.jcloud.me.UserManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class GuideHelper {

    /**
     * GuideActivity looks up its intent key in this map. Each of the five entries holds exactly
     * one drawable, so show2 takes the dialog path for all of them.
     */
    public static final HashMap<String, List<Integer>> guides = new HashMap<>();
    static {
        guides.put(AppConst.guideMainKey, Arrays.asList(R.drawable.guide_home));
        guides.put(AppConst.guideMonitorKey, Collections.singletonList(R.drawable.guide_functions_monitor));
        guides.put(AppConst.guideMeKey, Collections.singletonList(R.drawable.me_personal_manager_guide));
        guides.put(AppConst.guideUserRepairTaskKey, Collections.singletonList(R.drawable.repair_user_task_guide));
        guides.put(AppConst.guideDiagnoseKey, Collections.singletonList(R.drawable.guide_diagnose));
    }

    public static void show2(Activity activity, String key) {
        //检查是否可以显示
        try {
            // An exception while reading the user, its info or its roles, for example a null along
            // the chain, is caught below and skips the guide without touching the flag.
            List<String> roles = UserManager.getInstance().getUser().info.roles;
            if (key.equals(AppConst.guideUserRepairTaskKey)) { //维修任务
                // The repair task guide appears only when hasProcessorRole accepts the user's
                // roles; other keys skip this test.
                if (!AppConst.hasProcessorRole(roles)) {
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        //是否已展示过
        if (PrefsUtil.getBoolean(key, true)) {
            List<Integer> imageIds = guides.get(key);
            // Keys with no map entry return before the flag is written, so they stay eligible.
            if (imageIds == null) {
                return;
            }
            if(imageIds.size() == 1){
                GuideDialog dialog = new GuideDialog(activity, imageIds.get(0));
                dialog.show();
            } else if(imageIds.size() > 1){
                //展示图片集
                GuideActivity.start(activity, key);
            }
            // An empty list takes neither branch above but still reaches this line, which marks
            // the key as shown.
            PrefsUtil.putBoolean(key, false);
        }
    }
}
