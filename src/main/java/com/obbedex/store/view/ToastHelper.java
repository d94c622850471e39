/*
 * Shows user messages in one of two ways, chosen on each call. When StoreManager.isDebug or
 * isWoaChannel is set, a custom layout is inflated into a centred Toast. Otherwise a broadcast
 * carrying a type code and the text is sent to com.obbedex.launcher. showError, showMessage,
 * showTips and showThrowableError all route into showIconToast with different icons,
 * ErrorHelper.describeError turns each Throwable into text, and broadcastToast posts an in-process
 * local broadcast instead.
 */
package com.obbedex.store.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.DrawableRes;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.obbedex.store.R;
import com.obbedex.store.StoreManager;
import com.obbedex.store.util.ErrorHelper;

/**
 * Toast 显示帮助类
 */
public abstract class ToastHelper {
    /**
     * Only receivers registered with LocalBroadcastManager for ACTION_TOAST in this process get
     * the message. Unlike the toast methods, this method does not check for a null context.
     */
    public static void broadcastToast(Context context, String message ) {
        Intent intent = new Intent("ACTION_TOAST");
        intent.putExtra("text", message);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Sends the described error through broadcastToast rather than showing it directly.
     */
    public static void showThrowableAsToast(Context context, Throwable error) {
        final String message = ErrorHelper.describeError(context, error);
        broadcastToast(context, message);
    }

    /**
     * 显示错误信息
     *
     * @param context Context
     * @param message 信息
     */
    public static void showError(Context context, String message) {
        // Logged under tag ToastUtil before the error icon is shown; showTips logs the same way.
        Log.d("ToastUtil", "showError " + message);
        showIconToast(context, R.drawable.error, message);
    }

    /**
     * 显示错误信息
     *
     * @param context Context
     * @param error Error 对象
     */
    public static void showThrowableError(Context context, Throwable error) {
        final String message = ErrorHelper.describeError(context, error);
        showIconToast(context, R.drawable.error, message);
    }

    /**
     * 显示一般提示信息
     *
     * @param context Context
     * @param message 信息
     */
    public static void showMessage(Context context, String message) {
        // Passing 0 makes the Toast branch hide its icon.
        showIconToast(context, 0, message);
    }

    /**
     * 显示常规信息
     *
     * @param context Context
     * @param message 信息
     */
    public static void showNormalToast(Context context, String message) {
        if (context == null) {
            return;
        }
        if (StoreManager.isDebug || StoreManager.isWoaChannel) {
            // The Toast uses the application context, while the layout is inflated from the
            // caller's context.
            Toast toast = Toast.makeText(StoreManager.getApplication(), message, Toast.LENGTH_SHORT);
            @SuppressLint("InflateParams") View toastView = LayoutInflater.from(context).inflate(R.layout.toast_normal, null);
            TextView textView = toastView.findViewById(R.id.toast_text);
            textView.setText(message);
            toast.setView(toastView);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else {
            Intent intent = new Intent("nemu.intent.action.SHOW_TOAST");
            // setPackage limits delivery to receivers in that package.
            intent.setPackage("com.obbedex.launcher");
            // Type 0 marks a plain message; showWarningToast sends 2 and showIconToast sends 1.
            intent.putExtra("key_toast_type", 0);
            intent.putExtra("key_toast_content", message);
            context.sendBroadcast(intent);
        }
    }

    /**
     * 显示一般警告信息
     *
     * @param context Context
     * @param message 信息
     */
    public static void showWarningToast(Context context, String message) {
        if (context == null) {
            return;
        }
        if (StoreManager.isDebug || StoreManager.isWoaChannel) {
            Toast toast = Toast.makeText(StoreManager.getApplication(), message, Toast.LENGTH_SHORT);
            @SuppressLint("InflateParams") View toastView = LayoutInflater.from(context).inflate(R.layout.toast_normal, null);
            TextView textView = toastView.findViewById(R.id.toast_text);
            textView.setText(message);
            toast.setView(toastView);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else {
            Intent intent = new Intent("nemu.intent.action.SHOW_TOAST");
            intent.setPackage("com.obbedex.launcher");
            // The type code is the only difference from showNormalToast, whose local Toast branch
            // is identical.
            intent.putExtra("key_toast_type", 2);
            intent.putExtra("key_toast_content", message);
            context.sendBroadcast(intent);
        }
    }

    /**
     * 显示一般提示
     *
     * @param context Context
     * @param iconRes 图标
     * @param message 消息
     */
    public static void showIconToast(Context context, @DrawableRes int iconRes, String message) {
        if (context == null) {
            return;
        }
        if (StoreManager.isDebug || StoreManager.isWoaChannel) {
            Toast toast = Toast.makeText(StoreManager.getApplication(), message, Toast.LENGTH_SHORT);
            @SuppressLint("InflateParams") View toastView = LayoutInflater.from(context).inflate(R.layout.toast_with_icon, null);
            ImageView iconView = toastView.findViewById(R.id.toast_icon);
            TextView textView = toastView.findViewById(R.id.toast_text);
            // Resource ids are positive, so 0 or below means no icon, and the icon view is removed
            // from the layout.
            if (iconRes > 0) {
                iconView.setImageResource(iconRes);
            } else {
                iconView.setVisibility(View.GONE);
            }
            textView.setText(message);
            toast.setView(toastView);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else {
            Intent intent = new Intent("nemu.intent.action.SHOW_TOAST");
            intent.setPackage("com.obbedex.launcher");
            // Error, success and plain icon toasts all send type 1 and leave the icon out, so they
            // produce identical broadcasts for the same message.
            intent.putExtra("key_toast_type", 1);
            intent.putExtra("key_toast_content", message);
            context.sendBroadcast(intent);
        }
    }

    /**
     * 显示提示信息
     *
     * @param context Context
     * @param message 信息
     */
    public static void showTips(Context context, String message) {
        Log.d("ToastUtil", "showTips " + message);
        showIconToast(context, R.drawable.ic_success, message);
    }
}
