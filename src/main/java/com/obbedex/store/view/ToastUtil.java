/*
 * Toast helpers for the app. Error, tip and plain messages all funnel into showToastWithIcon with
 * a fixed icon or none, and the throwable helpers first turn the error into text through
 * ErrorHelper. broadcastToast and showThrowableToast take a separate path: a local ACTION_TOAST
 * broadcast inside this process, which shows nothing unless a receiver is registered for it.
 */
package com.obbedex.store.view;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.obbedex.store.StoreManager;
import com.obbedex.store.R;
import com.obbedex.store.util.ErrorHelper;

/**
 * Debug and Woa builds show a local toast. Other builds send the text to the com.obbedex.launcher
 * package by broadcast, with key_toast_type 0 from showInfoToast, 1 from showToastWithIcon and 2
 * from showSuccessToast.
 */
public abstract class ToastUtil {
    /**
     * Uses LocalBroadcastManager, so only receivers in this process get it, and no build check
     * applies here.
     */
    public static void broadcastToast(Context context, String text) {
        Intent intent = new Intent("ACTION_TOAST");
        intent.putExtra("text", text);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * The throwable is turned into text through ErrorHelper before it is broadcast.
     */
    public static void showThrowableToast(Context context, Throwable e) {
        broadcastToast(context, ErrorHelper.describeError(context, e));
    }

    public static void showError(Context context, String text) {
        // The log line is written before showToastWithIcon checks the context, so it appears even
        // when no toast is shown.
        Log.d("ToastUtil", "showError " + text);
        ToastUtil.showToastWithIcon(context, R.drawable.toast_icon_error, text);
    }

    public static void showThrowableError(Context context, Throwable e) {
        String errorMsg = ErrorHelper.describeError(context, e);
        ToastUtil.showToastWithIcon(context, R.drawable.toast_icon_error, errorMsg);
    }

    /**
     * Icon 0 hides the image in local toasts; the broadcast path carries no icon, so this sends
     * the same type-1 broadcast as showError.
     */
    public static void showPlainToast(Context context, String text) {
        ToastUtil.showToastWithIcon(context, 0, text);
    }

    public static void showInfoToast(Context context, String text) {
        // A null context returns before any toast or broadcast.
        if (context == null) {
            return;
        }
        if (StoreManager.isDebug || StoreManager.isWoaChannel) {
            Toast toast = Toast.makeText(StoreManager.getApplication(), text, Toast.LENGTH_SHORT);
            // The layout is inflated with the caller's context, so it takes that context's theme,
            // while the Toast itself is built on the application.
            View view = LayoutInflater.from(context).inflate(R.layout.toast_text_layout, null);
            TextView textView = view.findViewById(R.id.text);
            textView.setText(text);
            toast.setView(view);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return;
        }
        Intent broadcastIntent = new Intent("nemu.intent.action.SHOW_TOAST");
        // setPackage limits delivery to that one package.
        broadcastIntent.setPackage("com.obbedex.launcher");
        broadcastIntent.putExtra("key_toast_type", 0);
        broadcastIntent.putExtra("key_toast_content", text);
        context.sendBroadcast(broadcastIntent);
    }

    public static void showSuccessToast(Context context, String text) {
        if (context == null) {
            return;
        }
        if (StoreManager.isDebug || StoreManager.isWoaChannel) {
            Toast toast = Toast.makeText(StoreManager.getApplication(), text, Toast.LENGTH_SHORT);
            View view = LayoutInflater.from(context).inflate(R.layout.toast_text_layout, null);
            TextView textView = view.findViewById(R.id.text);
            textView.setText(text);
            toast.setView(view);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return;
        }
        Intent broadcastIntent = new Intent("nemu.intent.action.SHOW_TOAST");
        broadcastIntent.setPackage("com.obbedex.launcher");
        broadcastIntent.putExtra("key_toast_type", 2);
        broadcastIntent.putExtra("key_toast_content", text);
        context.sendBroadcast(broadcastIntent);
    }

    public static void showToastWithIcon(Context context, int imageRes, String text) {
        if (context == null) {
            return;
        }
        if (StoreManager.isDebug || StoreManager.isWoaChannel) {
            Toast toast = Toast.makeText(StoreManager.getApplication(), text, Toast.LENGTH_SHORT);
            View view = LayoutInflater.from(context).inflate(R.layout.toast_icon_layout, null);
            ImageView imageView = view.findViewById(R.id.image);
            TextView textView = view.findViewById(R.id.text);
            // Any value that is not positive hides the image view instead of loading a resource.
            if (imageRes > 0) {
                imageView.setImageResource(imageRes);
            } else {
                imageView.setVisibility(View.GONE);
            }
            textView.setText(text);
            toast.setView(view);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return;
        }
        Intent broadcastIntent = new Intent("nemu.intent.action.SHOW_TOAST");
        broadcastIntent.setPackage("com.obbedex.launcher");
        broadcastIntent.putExtra("key_toast_type", 1);
        broadcastIntent.putExtra("key_toast_content", text);
        context.sendBroadcast(broadcastIntent);
    }

    public static void showTips(Context context, String text) {
        Log.d("ToastUtil", "showTips " + text);
        // Uses the success icon but still sends type 1, not the type 2 that showSuccessToast
        // sends.
        ToastUtil.showToastWithIcon(context, R.drawable.toast_icon_success, text);
    }
}
