/*
 * Keeps the running application as a process-wide instance set in onCreate, so getInstance returns
 * null before that. onCreate then calls the subclass's initServices and wraps the existing default
 * uncaught-exception handler, so onCrashCleanup runs before a crash reaches it. Subclasses supply
 * version checks, user refresh, district data and the crash cleanup; post and applyWindowInsets
 * are shared helpers.
 */
package com.quavora.jcloud.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.multidex.MultiDexApplication;
import android.support.v4.view.OnApplyWindowInsetsListener;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.WindowInsetsCompat;
import android.view.View;

import java.util.Map;

/**
 * 应用基类：全局实例、主线程投递、版本检查和用户刷新的入口。
 */
public abstract class BaseApplication extends MultiDexApplication {

    private static BaseApplication instance;

    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * 子类在 initServices 中决定是否启用服务
     */
    protected boolean enabled = true;

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before initServices so subclass setup can already reach getInstance.
        instance = this;
        initServices();

        // 崩溃时先做清理，再交给原来的处理器
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                onCrashCleanup();
                // With no previous handler the crash is only cleaned up and not passed on.
                if (previous != null) {
                    previous.uncaughtException(thread, throwable);
                }
            }
        });
    }

    /**
     * 在主线程执行
     */
    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    /**
     * 全屏界面的内容让出系统栏的位置
     */
    public void applyWindowInsets(View view) {
        ViewCompat.setOnApplyWindowInsetsListener(view, new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                v.setPadding(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(),
                        insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
                // Returned unchanged rather than consumed.
                return insets;
            }
        });
        // Asks for a fresh insets pass so the padding is applied even if insets were dispatched
        // before the listener was set.
        ViewCompat.requestApplyInsets(view);
    }

    protected abstract void initServices();

    public abstract void checkVersion(Context context);

    public abstract void checkVersion(Context context, Runnable onDone);

    public abstract void refreshUser();

    public abstract void refreshUser(Runnable onDone);

    /**
     * 行政区划：省 -> (编码 -> 名称)
     */
    public abstract Map<String, Map<String, String>> getDistricts();

    protected abstract void onCrashCleanup();
}
