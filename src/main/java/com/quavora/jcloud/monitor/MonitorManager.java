/*
 * Static helpers shared by the monitor screens: number and text formatting, size spans for values
 * with a trailing unit, WebView setup, and navigation and registration bookkeeping based on the
 * user held by UserManager. The navigation helpers parse the user's stored group JSON for its id
 * and name before opening GroupMonitorActivity. They do nothing when the user, roles, behavior or
 * group is missing. saveRegister and removeRegister change the user's reg list in place and then
 * persist the whole user through saveUser.
 */
package com.quavora.jcloud.monitor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.quavora.jcloud.AppConst;
import com.quavora.jcloud.R;
import com.quavora.jcloud.base.BaseApplication;
import com.quavora.jcloud.base.util.JsonUtil;
import com.quavora.jcloud.base.util.WebViewUtil;
import com.quavora.jcloud.common.bean.CoorBean;
import com.quavora.jcloud.common.bean.UserBean;
import com.quavora.jcloud.guide.GuideHelper;
import com.quavora.jcloud.me.UserManager;
import com.quavora.jcloud.monitor.group.GroupMonitorActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * 设备监控公共方法
 */
public class MonitorManager {
    /**
     * Pixel sizes are resolved once, when the class loads, from the application instance.
     * BaseApplication must therefore be initialized before any member here is first used.
     */
    private static int bigTextSize = BaseApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.monitor_big_size);
    private static int unitTextSize = BaseApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.monitor_unit_size);

    /**
     * 构建大字体加小字体单位的SpannableString
     * @param text 要转换的string
     * @param big true：大字体，false：小字体
     * @return SpannableString
     */
    public static SpannableString buildSpannable(String text, boolean big) {
        SpannableString sp = new SpannableString(text);
        // When big is set, the whole text gets the big size first. The unit size then overrides
        // the last character only, so "35%" shows a big "35" and a small "%".
        if (big) {
            sp.setSpan(new AbsoluteSizeSpan(bigTextSize), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // The text must be non-empty, because an empty string gives a span start of -1 and setSpan
        // throws.
        sp.setSpan(new AbsoluteSizeSpan(unitTextSize), text.length() - 1, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sp;
    }

    /**
     * 构建大string的SpannableString
     * @param text 要转换的string
     * @return SpannableString
     */
    public static SpannableString buildBigSpannable(String text) {
        return buildSpannable(text, true);
    }

    /**
     * 构建WebView
     */
    public static WebView createWebView(Context context, ViewGroup parent) {
        // The view is inflated with attachToRoot false, so the caller must add the returned view
        // to parent itself; parent only supplies the layout params.
        WebView webView = (WebView) LayoutInflater.from(context).inflate(R.layout.monitor_webview, parent, false);
        setupWebView(webView);
        return webView;
    }

    public static String formatPercent(float percent) {
        // Takes a fraction, not a percent, and keeps one decimal. For example, 0.12345 times 1000
        // is 123.45, which rounds to 123, and dividing by 10 gives "12.3%". A whole value still
        // prints ".0", so 0.5 gives "50.0%".
        float result = Math.round(percent * 1000) / 10F;
        return result + "%";
    }

    public static String formatDuration(long duration) {
        // The duration is in seconds, so 125 splits into 2 minutes and 5 seconds, each followed by
        // its localized unit. A part equal to zero is left out, so 120 prints only the minutes.
        long minute = duration / 60;
        long second = duration % 60;
        StringBuilder sb = new StringBuilder();
        if (0 != minute) {
            sb.append(minute + BaseApplication.getInstance().getString(R.string.public_minute));
        }
        if (0 != second) {
            sb.append(second + BaseApplication.getInstance().getString(R.string.public_second));
        }
        // For zero, neither part is appended, so a bare "0" with no unit is returned instead of an
        // empty string.
        return TextUtils.isEmpty(sb.toString()) ? "0" : sb.toString();
    }

    public static String joinPercents(List<Integer> percents) {
        StringBuilder sb = new StringBuilder();
        // A null list yields an empty string. Otherwise the values are joined with commas, so [20,
        // 35] becomes "20%,35%".
        if (percents == null) {
            return sb.toString();
        }

        for (int percent : percents) {
            if (sb.length() != 0) {
                sb.append(",");
            }
            sb.append(percent + "%");
        }
        return sb.toString();
    }

    public static List<String> getCountItemList() {
        List<String> countItems = null;
        UserBean userBean = UserManager.getInstance().getUser();
        if (userBean != null && userBean.info != null && userBean.info.behavior != null && userBean.info.behavior.countItems != null) {
            countItems = JsonUtil.fromJsonList(userBean.info.behavior.countItems, new TypeToken<List<String>>() {});
        }
        if (countItems == null) {
            countItems = new ArrayList<>();
        }
        // The result is never empty. With no user, no stored countItems, or a parse that yields
        // null or an empty list, the single default key "a" is returned.
        if (countItems.isEmpty()) {
            countItems.add("a");
        }
        return countItems;
    }

    public static void openGuide(Context context) {
        // The cast requires context to be an Activity; any other Context throws
        // ClassCastException.
        GuideHelper.show2((Activity) context, AppConst.guideMonitorKey);
    }

    public static void openGroupMonitor(Context context, String cncCurrent) {
        UserBean user = UserManager.getInstance().getUser();
        // Unlike openMonitorPage, this opens the group monitor for a user with any role and passes
        // cncCurrent through. Missing data, or group JSON lacking either key, leaves nothing
        // opened.
        if (user != null && user.info != null && user.info.roles != null && !user.info.roles.isEmpty()) {
            if (user.info.behavior != null) {
                String group = user.info.behavior.group;
                if (!TextUtils.isEmpty(group)) {
                    try {
                        JSONObject object = new JSONObject(group);
                        GroupMonitorActivity.start(context, object.getString(AppConst.Behavior.Group.getIdKey()), object.getString(AppConst.Behavior.Group.getNameKey()), cncCurrent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public static void openMonitorPage(Context context) {
        UserBean user = UserManager.getInstance().getUser();
        if (user != null && user.info != null && user.info.roles != null && !user.info.roles.isEmpty()) {
            if (user.info.behavior != null) {
                List<String> roles = user.info.roles;
                // Processor and manufacturer users go straight to their own group's monitor, and
                // every other role gets the MonitorMainActivity menu. A user with no roles or no
                // behavior data gets neither.
                if(AppConst.hasProcessorRole(roles) || AppConst.hasManufacturerRole(roles)){
                    String group = user.info.behavior.group;
                    if (!TextUtils.isEmpty(group)) {
                        try {
                            JSONObject object = new JSONObject(group);
                            GroupMonitorActivity.start(context, object.getString(AppConst.Behavior.Group.getIdKey()), object.getString(AppConst.Behavior.Group.getNameKey()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    context.startActivity(new Intent(context, MonitorMainActivity.class));
                }
            }
        }
    }

    public static void setupWebView(WebView webView) {
        WebViewUtil.setupWebView(webView);
        //set background transparent
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setWebChromeClient(new WebChromeClient());
    }

    public static void setSpeedTexts(TextView rotation, String rotSpeed, TextView cut, String cutSpeed) {
        // The units are fixed literals, not localized resources, and the speeds arrive as already
        // formatted strings.
        rotation.setText(rotSpeed + "rpm");
        cut.setText(cutSpeed + "mm/s");
    }

    public static void saveRegister(UserBean.Reg reg) {
        UserBean user = UserManager.getInstance().getUser();
        if (user != null) {
            if (user.reg == null) {
                user.reg = new ArrayList<>();
            }
            // Keeps at most one entry per role in reg. An entry with the same role is removed
            // before the new one is appended, so the new one ends up last. Nothing happens without
            // a logged-in user, and reg must not be null.
            for (int i = 0; i < user.reg.size(); i++) {
                if (TextUtils.equals(user.reg.get(i).role, reg.role)) {
                    user.reg.remove(i);
                    break;
                }
            }
            user.reg.add(reg);
            UserManager.getInstance().saveUser(user);
        }
    }

    public static void removeRegister(String id) {
        UserBean user = UserManager.getInstance().getUser();
        if (user != null && user.reg != null && !user.reg.isEmpty()) {
            // Removes the first entry whose id matches. The break right after remove stops the
            // for-each before it touches the changed list, which would throw
            // ConcurrentModificationException. The user is saved even when no id matched.
            for (UserBean.Reg reg1 : user.reg) {
                if (TextUtils.equals(id, reg1.id)) {
                    user.reg.remove(reg1);
                    break;
                }
            }
            UserManager.getInstance().saveUser(user);
        }
    }

    public static void fillAxisCoords(List<CoorBean> abses, View view) {
        if (abses != null) {
            int size = abses.size();
            // Fills the six slots tagged "param_0" to "param_5". Slot i shows the axis name and
            // absolute coordinate of entry i, and slots past the end of the list become INVISIBLE
            // so they keep their space. Entries after the sixth are ignored, and a null list
            // leaves every slot unchanged. Each slot must exist and hold the two TextViews as its
            // first children.
            for (int i = 0; i < 6; i++) {
                ViewGroup viewGroup = (ViewGroup) view.findViewWithTag("param_" + i);
                if (size > i) {
                    viewGroup.setVisibility(View.VISIBLE);
                    CoorBean bean = abses.get(i);
                    ((TextView) viewGroup.getChildAt(0)).setText(bean.axisName);
                    ((TextView) viewGroup.getChildAt(1)).setText(bean.absoluteCoor);
                } else {
                    viewGroup.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    public static UserBean.Reg findRegister(String role) {
        UserBean user = UserManager.getInstance().getUser();
        if (user != null && user.reg != null && !user.reg.isEmpty()) {
            Iterator<UserBean.Reg> iterator = user.reg.iterator();
            while (iterator.hasNext()) {
                UserBean.Reg reg = iterator.next();
                // Returns the first entry whose role matches. It returns null when none matches or
                // no user is logged in.
                if (TextUtils.equals(role, reg.role)) {
                    return reg;
                }
            }
        }
        return null;
    }
}
