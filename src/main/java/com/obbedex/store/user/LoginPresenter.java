/*
 * Login actions a presenter offers: WeChat, SMS, password, ticket and token logins, phone binding,
 * captcha and QR code requests, and profile updates; most take a LogInfo that supplies call-entry
 * values for logging.
 */
package com.obbedex.store.user;

import com.obbedex.store.data.UserProfile;
import com.obbedex.store.user.login.LogInfo;

public interface LoginPresenter {

    void loginWechat(String ticket, boolean isReAuth, LogInfo logInfo);

    void loginBySms(String phone, String code, boolean isReAuth,LogInfo logInfo);

    void loginByPassword(String phone,String code, boolean isReAuth, LogInfo logInfo);

    void bindPhone(String phone,String code,String accessToken, LogInfo logInfo);

    void requestCaptcha(String code);

    void loginByTicket(String ticket, LogInfo logInfo);

    void loginByPaToken(String ticket, LogInfo logInfo);

    void getWechatQrcodeToLogin();

    void updateProfile(UserProfile profileResult);
}
