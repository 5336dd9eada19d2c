/*
 * Application class that keeps server-provided data in preferences and refreshes it on demand.
 * checkVersion asks the API for version information and may offer an update dialog. It downloads
 * district data and CNC dictionary data when their version numbers rise, then runs the optional
 * onDone whether the request succeeded or failed. refreshUser reloads the current user with the
 * stored token and saves it through UserManager, while getDistricts and getCncField read back the
 * cached JSON. The class also installs MultiDex when the base context is attached, and notifies
 * the analytics agent during crash cleanup.
 */
package com.quavora.jcloud;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavora.jcloud.api.ApiClient;
import com.quavora.jcloud.base.BaseApplication;
import com.quavora.jcloud.base.okhttp.BaseRequest;
import com.quavora.jcloud.base.util.JsonUtil;
import com.quavora.jcloud.base.util.PrefsUtil;
import com.quavora.jcloud.base.util.ToastUtil;
import com.quavora.jcloud.common.bean.CNCFieldBean;
import com.quavora.jcloud.common.bean.UserBean;
import com.quavora.jcloud.me.UserManager;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.Map;

import org.json.JSONObject;

public class LifeCNCApp extends BaseApplication {

    /**
     * 获取本地缓存的CNC字典数据
     */
    public static CNCFieldBean getCncField() {
        // Returns null, not an empty bean, when no dictionary has been cached yet.
        String json = PrefsUtil.getString(AppConst.cncFieldDataKey);
        if (TextUtils.isEmpty(json)) {
            return null;
        } else {
            return JsonUtil.fromJson2(json, CNCFieldBean.class);
        }
    }

    @Override
    protected void initServices() {
        enabled = false;
    }

    @Override
    public void checkVersion(final Context context) {
        // Without onDone no already-newest toast is shown, because askForNewest is passed as
        // onDone != null.
        checkVersion(context, null);
    }

    @Override
    public void checkVersion(final Context context, final Runnable onDone) {
        // 获取版本信息
        ApiClient.getAppVersion(new BaseRequest.ResponseCallback() {

            /**
             * 回调完成
             */
            private void notifyDone() {
                // Exceptions thrown by onDone are printed and swallowed, so they never escape the
                // response callback.
                if (onDone != null) {
                    try {
                        onDone.run();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            private void handleDistrict(JSONObject response) {
                try {
                    // A missing district object makes optJSONObject return null and the next line
                    // throw; the catch keeps that from stopping the version or CNC handlers.
                    JSONObject dObj = response.optJSONObject("district");
                    final int newVersion = dObj.getInt("ver");
                    final String dUrl = dObj.getString("url");

                    // 下载数据
                    int oldVersion = PrefsUtil.getInt(AppConst.districtVersionKey, 0);
                    // Only a strictly higher version downloads: stored 2 with server 3 downloads,
                    // server 2 does not; nothing stored counts as 0.
                    if (newVersion > oldVersion) {
                        BaseRequest request = new BaseRequest();
                        request.download(dUrl, new BaseRequest.ResponseCallback() {
                            @Override
                            public void onSuccess(String json) {
                                PrefsUtil.putString(AppConst.districtDataKey, json);
                                // The version is saved after the data and only on a successful
                                // download, so a failed download is tried again on the next check.
                                PrefsUtil.putInt(AppConst.districtVersionKey, newVersion);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            /**
             * 处理版本
             * @param response 响应
             * @param askForNewest 是否提示已是最新版
             */
            private void handleVersion(JSONObject response, final boolean askForNewest) {
                try {
                    String newVersion = response.optString("ver");
                    // The server version is compared to the literal "3.0" as text, so any other
                    // non-empty string, higher or lower, opens the update dialog; an empty or
                    // missing one falls through to the toast check.
                    if (!TextUtils.isEmpty(newVersion) && !"3.0".equals(newVersion)) {
                        new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                                .setTitle(R.string.version_update_title)
                                .setMessage(getString(R.string.version_update_msg, newVersion))
                                .setPositiveButton(R.string.version_update, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            Intent intent = new Intent(Intent.ACTION_VIEW);
                                            intent.setData(Uri.parse(AppConst.downloadUrl));
                                            // Opens the manifest's downloadUrl with an ACTION_VIEW
                                            // intent; any failure here is printed and the dialog
                                            // simply closes.
                                            context.startActivity(intent);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                })
                                .setNegativeButton(R.string.public_cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .create().show();
                    } else if (askForNewest) {
                        ToastUtil.showToast(R.string.version_already_newest);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            private void handleCncField(JSONObject response) {
                try {
                    JSONObject cObj = response.optJSONObject("cncField");
                    final int newVersion = cObj.getInt("ver");
                    final String dUrl = cObj.getString("url");

                    // 下载数据
                    int oldVersion = PrefsUtil.getInt(AppConst.cncFieldVersionKey, 0);
                    // Same versioned-download rule as the district data, using the CNC dictionary
                    // keys.
                    if (newVersion > oldVersion) {
                        BaseRequest request = new BaseRequest();
                        request.download(dUrl, new BaseRequest.ResponseCallback() {
                            @Override
                            public void onSuccess(String json) {
                                PrefsUtil.putString(AppConst.cncFieldDataKey, json);
                                PrefsUtil.putInt(AppConst.cncFieldVersionKey, newVersion);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(String json) {
                try {
                    JSONObject response = new JSONObject(json);
                    // Each handler catches its own exceptions, so one bad section does not skip
                    // the others; only a response that is not valid JSON skips all three.
                    handleVersion(response, onDone != null);
                    handleDistrict(response);
                    handleCncField(response);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs in finally, and onFailure calls it too, so onDone runs once per request
                    // on either path, after the handlers have returned.
                    notifyDone();
                }
            }

            @Override
            public void onFailure(int status, String message) {
                notifyDone();
            }
        });
    }

    @Override
    public void refreshUser() {
        refreshUser(null);
    }

    @Override
    public void refreshUser(final Runnable onDone) {
        // The token is read once before the request and copied onto the returned bean before it is
        // saved.
        final String token = UserManager.getInstance().getToken();
        ApiClient.getUser(token, new BaseRequest.ResponseCallback() {

            @Override
            public void onSuccess(String json) {
                UserBean userBean = JsonUtil.fromJson2(json, UserBean.class);
                // onDone runs only when the response parses to a user; this callback overrides no
                // failure method, so a failed request never calls it here.
                if (userBean != null) {
                    // Token版本回存
                    userBean.token = token;
                    // 保存用户
                    UserManager.getInstance().saveUser(userBean);
                    // 请求完成Cb方法
                    if (onDone != null) {
                        onDone.run();
                    }
                }
            }
        });
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // 初始化Multidex
        MultiDex.install(this);
    }

    @Override
    public Map<String, Map<String, String>> getDistricts() {
        // Returns null when no district data is cached; otherwise the JSON is read as a map of
        // string maps keyed by string.
        String json = PrefsUtil.getString(AppConst.districtDataKey);
        if (TextUtils.isEmpty(json)) {
            return null;
        } else {
            Gson gson = JsonUtil.getGson();
            Type type = new TypeToken<Map<String, Map<String, String>>>() {
            }.getType();
            return gson.fromJson(json, type);
        }
    }

    @Override
    protected void onCrashCleanup() {
        MobclickAgent.onKillProcess(this);
    }
}
