/*
 * Gives screens a lifecycle flag and fragment switching inside R.id.container. Each fragment is
 * tagged with its class name, so findFragment finds it again, attachFragment adds it once and
 * afterwards only shows it, and hideFragment hides it if present. The caller owns the transaction
 * and must commit it.
 */
package com.quavora.jcloud;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

/**
 * 界面基类：生命周期检查和容器 R.id.container 中的页面切换。
 */
public class BaseActivity extends AppCompatActivity {

    private boolean destroyed;

    /**
     * True once the screen is finishing or destroyed, so callbacks touch views only while it
     * returns false.
     */
    protected boolean isDestroyedOrFinishing() {
        return destroyed || isFinishing();
    }

    /**
     * 显示页面，没有时创建并加入 R.id.container
     */
    protected void attachFragment(FragmentTransaction transaction, Class<? extends Fragment> fragmentClass) {
        Fragment fragment = findFragment(fragmentClass);
        if (fragment == null) {
            String tag = fragmentClass.getName();
            // The class name is both the class that is instantiated and the tag that findFragment
            // later looks up.
            transaction.add(R.id.container, Fragment.instantiate(this, tag), tag);
        } else {
            transaction.show(fragment);
        }
    }

    protected Fragment findFragment(Class<? extends Fragment> fragmentClass) {
        return getSupportFragmentManager().findFragmentByTag(fragmentClass.getName());
    }

    protected void hideFragment(FragmentTransaction transaction, Class<? extends Fragment> fragmentClass) {
        Fragment fragment = findFragment(fragmentClass);
        if (fragment != null) {
            transaction.hide(fragment);
        }
    }

    @Override
    protected void onDestroy() {
        // Set before super.onDestroy so the flag already reads true during the rest of the
        // teardown.
        destroyed = true;
        super.onDestroy();
    }
}
