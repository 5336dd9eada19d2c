/*
 * Holds app-wide settings and helpers for the app. On first use of the class, the static block
 * reads serverHost, appKey and downloadUrl from the manifest meta-data, and repair-mode strings
 * and repair items are loaded from string resources. The string keys name preference entries for
 * guide flags and cached dictionary data. Helper methods map device state numbers to a background
 * and a label, check the current user's roles and company against beans, render roles as localised
 * text, and store local labels as JSON in preferences. The DateType and Behavior enums carry short
 * keys for date ranges and grouping.
 */
package com.quavora.jcloud;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.quavora.jcloud.base.BaseApplication;
import com.quavora.jcloud.base.util.JsonUtil;
import com.quavora.jcloud.base.util.PrefsUtil;
import com.quavora.jcloud.base.util.ResourceUtil;
import com.quavora.jcloud.common.bean.OutsideProcessBean;
import com.quavora.jcloud.common.bean.UserBean;
import com.quavora.jcloud.me.UserManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 表示常量.
 */
public class AppConst {
    public static String serverHost;
    public static String appKey;
    public static String downloadUrl;

    static {
        // Any failure here, including missing meta-data, is printed and leaves the three fields
        // null. The later initialisers that call getString are outside any try, so class
        // initialisation fails if BaseApplication.getInstance() gives no usable context.
        Context context = BaseApplication.getInstance();
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            serverHost = info.metaData.getString("serverHost");
            appKey = info.metaData.getString("YS_APPKEY");
            downloadUrl = info.metaData.getString("DOWNLOAD_URL");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 监控功能引导
     */
    public static String guideMonitorKey = "KEY_FUNCTIONS_GUIDE_MONITOR";

    /**
     * 行政区划版本
     */
    public static String districtVersionKey = "KEY_DISTRICT_VERSION";

    /**
     * 行政区划数据
     */
    public static String districtDataKey = "KEY_DISTRICT_DATA";

    /**
     * CNC字典版本
     */
    public static String cncFieldVersionKey = "KEY_CNCFIELD_VERSION";

    /**
     * CNC字典数据
     */
    public static String cncFieldDataKey = "KEY_CNCFIELD_DATA";

    /**
     * 诊断页面引导
     */
    public static String guideDiagnoseKey = "KEY_GUIDE_DIAGNOSE";

    /**
     * 首页引导
     */
    public static String guideMainKey = "KEY_GUIDE_MAIN";

    /**
     * 我的引导
     */
    public static String guideMeKey = "KEY_GUIDE_ME";

    /**
     * 用户提交维修任务引导
     */
    public static String guideUserRepairTaskKey = "KEY_GUIDE_USER_REPAIR_TASK";

    /**
     * 远程维护
     */
    public static final String repairModeRemote = BaseApplication.getInstance().getString(R.string.repair_mode_remote);

    /**
     * 现场维修
     */
    public static final String repairModeScene = BaseApplication.getInstance().getString(R.string.repair_mode_scene);

    /**
     * 维修项
     */
    public static final List<String> repairItems = new ArrayList<>();

    static {
        // 故障诊断
        repairItems.add(BaseApplication.getInstance().getString(R.string.repair_fault_diagnose));

        // 维护保养
        repairItems.add(BaseApplication.getInstance().getString(R.string.repair_maintenance));

        // 系统
        repairItems.add(BaseApplication.getInstance().getString(R.string.repair_system));

        // 安装调试
        repairItems.add(BaseApplication.getInstance().getString(R.string.repair_install_debug));
    }

    /**
     * Values 1 to 5 pick a drawable by name through ResourceUtil; any other value leaves the
     * view's current background unchanged.
     */
    public static void setStateBackground(View view, int value) {
        switch (value) {
            case 1:
                view.setBackgroundResource(ResourceUtil.getDrawableId("public_state_run_bg"));
                break;
            case 2:
                view.setBackgroundResource(ResourceUtil.getDrawableId("public_state_free_bg"));
                break;
            case 3:
            case 5:
                // 3 和 5 都按故障显示
                view.setBackgroundResource(ResourceUtil.getDrawableId("public_state_alarm_bg"));
                break;
            case 4:
                view.setBackgroundResource(ResourceUtil.getDrawableId("public_state_off_bg"));
                break;
        }
    }

    /**
     * Mirrors setStateBackground case for case, so 3 and 5 both read as fault; any other value
     * leaves the text unchanged.
     */
    public static void setStateText(TextView text, int value) {
        switch (value) {
            case 1:
                text.setText(R.string.monitor_run);
                break;
            case 2:
                text.setText(R.string.monitor_free);
                break;
            case 3:
            case 5:
                // 3 和 5 都按故障显示
                text.setText(R.string.monitor_fault);
                break;
            case 4:
                text.setText(R.string.monitor_off);
                break;
        }
    }

    /**
     * False when there is no user, no info or no role list; otherwise true for either of the two
     * processor roles.
     */
    public static boolean isProcessor() {
        UserBean userBean = UserManager.getInstance().getUser();
        if (userBean != null && userBean.info != null && userBean.info.roles != null) {
            return hasProcessorRole(userBean.info.roles);
        } else {
            return false;
        }
    }

    /**
     * Matches exactly the two values that both switches above show as fault.
     */
    public static boolean isAlarmState(int value) {
        return value == 3 || value == 5;
    }

    /**
     * TextUtils.equals counts two nulls as equal, so a user with no company matches a bid whose id
     * is also null.
     */
    public static boolean isBidCompany(OutsideProcessBean.Bid bid) {
        if (bid != null) {
            UserBean userBean = UserManager.getInstance().getUser();
            if (userBean != null && userBean.info != null) {
                return TextUtils.equals(userBean.info.company, bid.id);
            }
        }
        return false;
    }

    /**
     * Same company comparison against the owner's id; a null bean or owner gives false.
     */
    public static boolean isOwnerCompany(OutsideProcessBean bean) {
        if (bean != null && bean.owner != null) {
            UserBean userBean = UserManager.getInstance().getUser();
            if (userBean != null && userBean.info != null) {
                return TextUtils.equals(userBean.info.company, bean.owner.id);
            }
        }
        return false;
    }

    public static boolean hasRole(String role) {
        UserBean userBean = UserManager.getInstance().getUser();
        if (userBean != null && userBean.info != null && userBean.info.roles != null) {
            return containsRole(userBean.info.roles, role);
        } else {
            return false;
        }
    }

    public static boolean hasProcessorRole(List<String> roles) {
        return containsRole(roles, "ROLE_PROCESSOR") || containsRole(roles, "ROLE_PROCESSOR_WORK");
    }

    /**
     * A null list or empty role gives false; otherwise a linear scan stops at the first match, and
     * TextUtils.equals compares null entries without throwing.
     */
    public static boolean containsRole(List<String> roles, String role) {
        if (roles == null || TextUtils.isEmpty(role)) {
            return false;
        } else {
            Iterator<String> iterator = roles.iterator();
            while (iterator.hasNext()) {
                if (TextUtils.equals(iterator.next(), role)) {
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * Reads the JSON that saveLocalLabels writes under the same key; when nothing is stored it
     * returns a new empty list rather than null.
     */
    public static List<String> getLocalLabels() {
        String json = PrefsUtil.getString("key_local_labels");
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<>();
        } else {
            return JsonUtil.fromJsonList(json, new TypeToken<List<String>>() {
            });
        }
    }

    /**
     * Same company check as isOwnerCompany, made against the dealer.
     */
    public static boolean isDealerCompany(OutsideProcessBean bean) {
        if (bean != null && bean.dealer != null) {
            UserBean userBean = UserManager.getInstance().getUser();
            if (userBean != null && userBean.info != null) {
                return TextUtils.equals(userBean.info.company, bean.dealer.id);
            }
        }
        return false;
    }

    /**
     * True for any of the three manufacturer or fix roles.
     */
    public static boolean hasManufacturerRole(List<String> roles) {
        return containsRole(roles, "ROLE_MANUFACTURER") || containsRole(roles, "ROLE_FIX")
                || containsRole(roles, "ROLE_FIX_WORKER");
    }

    /**
     * Null or empty input gives an empty string; each known role adds its localised name,
     * space-separated, and roles outside the switch add no name.
     */
    public static String rolesToText(List<String> roles) {
        if (roles == null || roles.isEmpty()) return "";

        String result;
        Resources r = BaseApplication.getInstance().getResources();
        StringBuilder b = new StringBuilder();
        for (String s : roles) {
            if (b.length() != 0) {
                b.append(" ");
            }
            switch (s) {
                case "ROLE_USER":
                    b.append(r.getString(R.string.role_user));
                    break;
                case "ROLE_PROCESSOR":
                    b.append(r.getString(R.string.role_processor));
                    break;
                case "ROLE_PROCESSOR_WORK":
                    b.append(r.getString(R.string.role_processor_work));
                    break;
                case "ROLE_MANUFACTURER":
                    b.append(r.getString(R.string.role_manufacturer));
                    break;
                case "ROLE_FIX":
                    b.append(r.getString(R.string.role_fix));
                    break;
                case "ROLE_FIX_WORKER":
                    b.append(r.getString(R.string.role_fix_worker));
                    break;
                case "ROLE_VENDOR":
                    b.append(r.getString(R.string.role_vendor));
                    break;
            }
        }
        result = b.toString();
        return result;
    }

    public static void saveLocalLabels(List<String> labels) {
        PrefsUtil.putString("key_local_labels", JsonUtil.toJson2(labels));
    }

    /**
     * Each constant carries a one-letter key returned by getKey.
     */
    public enum DateType {
        day("d"),    //日
        month("m"),   //月
        year("y"),//年
        custom("x")//自定义
        ;

        String key = null;

        DateType(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }

    /**
     * Group and CNC also carry id and name keys; AnalysisItems and CountItems use the one-argument
     * constructor, so getIdKey and getNameKey return null for them.
     */
    public enum Behavior {
        Group("group", "groupId", "groupName"),
        CNC("cnc", "cncId", "cncName"),
        AnalysisItems("analysis_items"),
        CountItems("count_items");

        String key = null;
        String id = null;
        String name = null;

        Behavior(String key) {
            this.key = key;
        }

        Behavior(String key, String id, String name) {
            this.key = key;
            this.id = id;
            this.name = name;
        }

        public String getKey() {
            return key;
        }

        public String getIdKey() {
            return id;
        }

        public String getNameKey() {
            return name;
        }
    }
}
