/*
 * Keeps the logged-in user as a JSON string in preferences under the key key_user, through a
 * lazily created singleton. saveUser writes it and clearUser removes it. getUser and getToken
 * parse it again on every call.
 */
package com.quavora.jcloud.me;

import android.text.TextUtils;

import com.quavora.jcloud.base.util.JsonUtil;
import com.quavora.jcloud.base.util.PrefsUtil;
import com.quavora.jcloud.common.bean.UserBean;

/**
 * 用户数据管理类。提供当前登录用户、用户的token等信息
 */
public class UserManager {
    private static UserManager instance = null;

    private UserManager() {
    }

    public static UserManager getInstance() {
        // Double-checked: the lock is taken only while no instance exists yet.
        if (instance == null) {
            synchronized (UserManager.class) {
                if (instance == null) {
                    instance = new UserManager();
                }
            }
        }
        return instance;
    }

    public void saveUser(UserBean bean) {
        // A null bean is ignored, leaving any stored user in place.
        if (bean != null) {
            PrefsUtil.putString("key_user", JsonUtil.toJson2(bean));
        }
    }

    public void clearUser() {
        PrefsUtil.remove("key_user");
    }

    public String getToken() {
        String json = PrefsUtil.getString("key_user");
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        UserBean bean = JsonUtil.fromJson2(json, UserBean.class);
        if (bean == null) {
            return null;
        }
        return bean.token;
    }

    /**
     * 判断当前是否已经登录
     *
     * @return true: 已经登录；false：没有登录
     */
    public boolean isLoggedIn() {
        // True only when a stored user parses and has a non-empty token.
        return !TextUtils.isEmpty(getToken());
    }

    public UserBean getUser() {
        String json = PrefsUtil.getString("key_user");
        return TextUtils.isEmpty(json) ? null : JsonUtil.fromJson2(json, UserBean.class);
    }

}
