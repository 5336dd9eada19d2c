/*
 * Static helpers for small UI and system tasks: reading the app label, masking sensitive strings,
 * showing or hiding the soft keyboard, sending text through the system share chooser and opening
 * the dialer. maskString and dial fit together: dial ignores any number containing an asterisk, so
 * a masked value is never dialed.
 */
package com.quavora.jcloud.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ShareCompat;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class CommonUtils {

    /**
     * Reads the label resource id from this package's ApplicationInfo and resolves it to text;
     * returns null when the package lookup throws NameNotFoundException.
     */
    public static String getAppName(Context context) {
        String appName;
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            int labelRes = packageInfo.applicationInfo.labelRes;
            appName = context.getResources().getString(labelRes);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            appName = null;
        }
        return appName;
    }

    /**
     * 对用户敏感信息进行脱敏显示，例如手机号，身份证号
     */
    public static String maskString(String origin) {
        String result;
        // Null or empty input gives an empty string, never null.
        if (TextUtils.isEmpty(origin)) {
            result = "";
        } else {
            StringBuffer sb = new StringBuffer(origin.length());
            for (int i = 0; i < origin.length(); i++) {
                // Keeps the first three characters and replaces each later one with one asterisk,
                // so the length is kept: "abcdefg" becomes "abc****", and strings of three or
                // fewer characters come back unchanged.
                if (i < 3) {
                    sb.append(origin.charAt(i));
                } else {
                    sb.append("*");
                }
            }
            result = sb.toString();
        }
        return result;
    }

    /**
     * 显示软键盘
     */
    public static void showKeyboard(Activity activity, EditText input) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard open until it is hidden explicitly, for example with
        // hideKeyboard.
        inputMethodManager.showSoftInput(input, InputMethodManager.SHOW_FORCED);
    }

    /**
     * 分享URL（调用第三方软件分享功能）
     */
    public static void shareUrl(Activity activity, String url) {
        ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(activity);
        // The chooser title here is fixed text, while shareText lets the caller supply it.
        builder.setType("text/plain").setChooserTitle((CharSequence) "share URL").setText(url).startChooser();
    }

    /**
     * 分享文本（调用第三方软件分享功能）
     */
    public static void shareText(Activity activity, String title, String text) {
        ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(activity);
        builder.setType("text/plain").setChooserTitle((CharSequence) title).setText(text).startChooser();
    }

    /**
     * 拨打电话
     */
    public static void dial(Context context, String phoneNumber) {
        // Empty numbers and any containing an asterisk open nothing. ACTION_DIAL only fills in the
        // dialer and does not place the call.
        if (!TextUtils.isEmpty(phoneNumber) && !phoneNumber.contains("*")) {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
            // NEW_TASK lets this start from a non-Activity context such as the application
            // context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public static void hideKeyboard(Activity activity, EditText input) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the field's window token, so the field must be attached to a window for the
        // keyboard to be hidden.
        inputMethodManager.hideSoftInputFromWindow(input.getWindowToken(), 0);
    }

}
