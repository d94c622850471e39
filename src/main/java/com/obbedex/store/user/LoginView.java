/*
 * Screen contract for login, on top of BaseView: it receives bind, captcha, token-login, profile,
 * WeChat login and QR code results to display.
 */
package com.obbedex.store.user;

import com.obbedex.store.base.BaseView;
import com.obbedex.store.data.UserProfile;
import com.obbedex.store.data.WechatLoginResult;
import com.obbedex.store.data.WechatQrcodeResult;

public interface LoginView extends BaseView{
    void showBindResult(UserProfile profile);

    void showCaptchaResult(boolean success, String msg);

    void showTokenLoginResult(UserProfile result);

    void showUserProfile(final UserProfile data);

    void showWechatLoginResult(WechatLoginResult result);

    void showWechatQrcode(WechatQrcodeResult result);
}
