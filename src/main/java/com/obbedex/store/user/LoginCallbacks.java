/*
 * Static handlers that mirror the display callbacks of LoginView, each taking the view as its
 * first argument; every body is empty, so calling any of them leaves the view and the passed data
 * untouched.
 */
package com.obbedex.store.user;

import com.obbedex.store.data.UserProfile;
import com.obbedex.store.data.WechatLoginResult;
import com.obbedex.store.data.WechatQrcodeResult;

/** Empty handlers for the {@link LoginView} callbacks. */
public abstract class LoginCallbacks {
    public static void showBindResult(LoginView view, UserProfile profile) {}

    public static void showWechatLoginResult(LoginView view, WechatLoginResult result) {}

    public static void showTokenLoginResult(LoginView view, UserProfile result) {}

    public static void showCaptchaResult(LoginView view, boolean success, String msg) {}

    public static void showWechatQrcode(LoginView view, WechatQrcodeResult data) {}

    public static void showUserProfile(LoginView view, UserProfile data) {}
}
