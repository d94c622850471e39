package login;

import android.content.Context;

public interface LoginCallback {
  /**
   * 请求登录
   */
  void requestLogin(String androidId, String packageName, String callerAppVer);

  /**
   * 请求登出
   *
   * @param needDialog 是否需要登出弹窗
   */
  void requestLoginOut(String androidId, String packageName, String callerAppVer, boolean needDialog);

  /**
   * 当前用户信息请求
   *
   * @return 当前用户信息
   */
  String getLoginInfo();

  void reportLoginInfo(String androidId, String deviceInfo, String packageName);

  /**
   * 查询当前会员状态
   * @return 当前会员状态
   */
  boolean isBelongMember();

  /**
   * 查询当前是否登录
   * @return 当前是否登录
   */
  boolean isLoggedIn();

  /**
   * 查询当前是否登录状态初始化
   * @return 当前是否登录状态初始化
   */
  boolean isInitialized();

  /**
   * 提供发送广播所用的context
   * @return 当前context
   */
  Context getContext();
}
