/*
 * Shows light-themed confirmation dialogs that are all built the same way: OK performs an action,
 * and Cancel only closes the dialog, because AlertDialog buttons dismiss it by default. The
 * register prompt opens the registration screen itself, while the two bid prompts run a Runnable
 * supplied by the caller.
 */
package com.quavora.jcloud.common.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.quavora.jcloud.R;
import com.quavora.jcloud.register.RegisterManagerActivity;

public class DialogUtils {

    /**
     * 显示注册提示对话框
     *
     * @param context 上下文
     */
    public static void showRegisterPrompt(final Context context) {
        // The context must be able to show a dialog, typically an Activity; the same context
        // starts the registration screen when OK is tapped.
        new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setMessage(R.string.register_for_order_prompt)
                .setPositiveButton(R.string.public_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(context, RegisterManagerActivity.class));
                    }
                }).setNegativeButton(R.string.public_cancel, new DialogInterface.OnClickListener() {
                    // The handler is empty: the button still closes the dialog and nothing else
                    // happens.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).create().show();
    }

    /**
     * 显示外勤派单撤回投标提示
     *
     * @param context  上下文
     * @param callback 确定回调函数
     */
    public static void showRevokeBidPrompt(final Context context, final Runnable callback) {
        // callback must be non-null. It runs on the UI thread when OK is tapped, and the dialog is
        // dismissed.
        new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setMessage(R.string.outside_revoke_bid_prompt)
                .setPositiveButton(R.string.public_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.run();
                    }
                }).setNegativeButton(R.string.public_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).create().show();
    }

    /**
     * 显示外勤派单接单提示
     *
     * @param context  上下文
     * @param callback 确定回调函数
     */
    public static void showWinningBidPrompt(final Context context, final Runnable callback) {
        // Same as the revoke prompt apart from the message. Cancel or the back key closes the
        // dialog without running callback.
        new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setMessage(R.string.outside_winning_bid_prompt)
                .setPositiveButton(R.string.public_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.run();
                    }
                }).setNegativeButton(R.string.public_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).create().show();
    }

}
