/*
 * Keeps a set of client package names registered for login events and relays login state from a
 * LoginCallback to them as package-targeted broadcasts. initialize stores the callback and loads
 * the persisted client set from SharedPreferences on a background thread, and the request and
 * notify methods do nothing while the callback is null. Incoming requests are answered either by
 * delegating to the callback or by broadcasting a reply to the asking package, while the static
 * notify methods send a status to every registered and extra client. The client set is guarded by
 * the instance monitor while it is loaded or added to, and changes are written back to preferences
 * off the calling thread.
 */
package login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.obbedex.login_handler.LoginServerReceiver;

import io.sentry.android.core.SentryLogcatAdapter;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class LoginServerManager {
  /**
   * Singleton that every static entry point reaches through getInstance.
   */
  private static LoginServerManager instance;
  private LoginCallback callback;
  /**
   * Only read by unregisterReceiver, which skips unregistering while this is null.
   */
  private LoginServerReceiver loginReceiver;
  /**
   * Package names added by registerLoginClient; null until loaded from preferences, so readers
   * must handle null, as getAllClients does.
   */
  private HashSet registeredClients;

  /**
   * 额外通知的客户端
   */
  private HashSet extraClients;

  /**
   * Exceptions from unregistering, such as a receiver that was never registered, are caught and
   * printed rather than thrown.
   */
  public static void unregisterReceiver(Context context) {
    try {
      SentryLogcatAdapter.i("mumu-login-server", "unregister: ");
      if (context != null) {
        LoginServerReceiver receiver = getInstance().loginReceiver;
        if (receiver != null) {
          context.unregisterReceiver(receiver);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * setPackage makes the broadcast explicit, so only the named client receives it, and
   * param_from_action tells the client which request or event this intent answers.
   */
  private void prepareBroadcast(Intent intent, String packageName, String fromAction) {
    SentryLogcatAdapter.i("mumu-login-server", "sendBroadcast from mumuStore to " + packageName + " when fromAction = " + fromAction);
    intent.setPackage(packageName);
    intent.setAction("action_intent_login_client");
    intent.putExtra("param_from_action", fromAction);
    intent.putExtra("param_from_package", "com.obbedex.store");
  }

  /**
   * Created on the first call; later calls return the same object.
   */
  public static LoginServerManager getInstance() {
    if (instance == null) {
      instance = new LoginServerManager();
    }
    return instance;
  }

  /**
   * Private preferences file that holds the persisted client set under key_register_login_client.
   */
  private SharedPreferences getPreferences(Context context) {
    return context.getSharedPreferences("file_register_login_client", Context.MODE_PRIVATE);
  }

  /**
   * Returns a fresh union, so callers iterate a copy rather than the live sets; for example
   * registered {a, b} and extra {b, c} give {a, b, c}, with b sent to once.
   */
  private HashSet getAllClients() {
    HashSet clients = new HashSet();
    if (registeredClients != null) {
      clients.addAll(registeredClients);
    }
    if (extraClients != null) {
      clients.addAll(extraClients);
    }
    return clients;
  }

  /**
   * The stored set is copied into a new HashSet so registerLoginClient can add to it without
   * touching the preferences' own instance. Returns an empty set when nothing is stored, and null
   * only if reading throws.
   */
  private HashSet readStashedClients(Context context) {
    try {
      SharedPreferences prefs = getPreferences(context);
      Set stashClients = prefs.getStringSet("key_register_login_client", null);
      HashSet loginClients;
      if (stashClients != null) {
        loginClients = new HashSet(stashClients);
      } else {
        loginClients = new HashSet();
      }
      SentryLogcatAdapter.i("mumu-login-server", "getStashLoginClients: " + loginClients);
      return loginClients;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  private static void setCallback(LoginCallback callback) {
    getInstance().callback = callback;
  }

  /**
   * Reading preferences may touch disk, so it runs on a new thread; the null check in loadClients
   * keeps it from replacing a set that registerLoginClient already built.
   */
  private void loadClientsAsync(Context context) {
    new Thread(() -> loadClients(context)).start();
  }

  /**
   * 设置登录回调并在后台线程读取已保存的客户端
   *
   * @param context  用于读取已保存客户端的context
   * @param callback 外部登录接口回调
   */
  public static void initialize(Context context, LoginCallback callback) {
    // With a null context the callback is still set but nothing is loaded; registerLoginClient
    // then reads the stored set itself on first use.
    try {
      SentryLogcatAdapter.i("mumu-login-server", "initWhenRegisterInManifest: ");
      setCallback(callback);
      if (context != null) {
        getInstance().loadClientsAsync(context);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * The check and the read happen under one lock, so only one of the loader thread and
   * registerLoginClient fills registeredClients.
   */
  private void loadClients(Context context) {
    try {
      synchronized (this) {
        if (registeredClients == null) {
          registeredClients = readStashedClients(context);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * apply() writes asynchronously, and the set passed is the live registeredClients object.
   */
  private void saveClients(Context context, HashSet fixedClients) {
    try {
      SharedPreferences.Editor editor = getPreferences(context).edit();
      editor.putStringSet("key_register_login_client", fixedClients);
      editor.apply();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Broadcasts the callback's current login info to all clients.
   */
  public static void notifyLoginInfo() {
    LoginServerManager instance = getInstance();
    if (instance != null) {
      instance.notifyCurrentLoginInfo();
    }
  }

  private void notifyCurrentLoginInfo() {
    if (callback == null) {
      return;
    }
    String loginInfo = callback.getLoginInfo();
    notifyLoginInfoWithExtraData(loginInfo);
  }

  /**
   * Null or empty login info sends nothing, so clients only ever get non-empty info along this
   * path; each client receives its own intent.
   */
  private void notifyLoginInfoWithExtraData(String loginInfo) {
    if (callback == null) {
      return;
    }
    Context context = callback.getContext();
    if (context == null) {
      return;
    }
    SentryLogcatAdapter.i("mumu-login-server", "notifyLoginInfoWithExtraDataInternal: ");
    HashSet clients = getAllClients();
    if (loginInfo == null || loginInfo.isEmpty()) {
      return;
    }
    Iterator iterator = clients.iterator();
    while (iterator.hasNext()) {
      String client = (String) iterator.next();
      SentryLogcatAdapter.i("mumu-login-server", "notifyLoginInfoWithExtraDataInternal to client: " + client);
      Intent intent = new Intent();
      prepareBroadcast(intent, client, "action_on_query_login_info_with_extra_data");
      intent.putExtra("param_login_info", loginInfo);
      context.sendBroadcast(intent);
    }
  }

  /**
   * Sends one intent per client carrying status, code and message. Codes used in this class: 0
   * success, -2 user exit, -3 cancel, -4 dialog showing, and any caller-chosen code for failure.
   */
  private void notifyLoginStatus(String loginStatus, int code, String msg) {
    if (callback != null) {
      Context context = callback.getContext();
      HashSet packageNames = getAllClients();
      SentryLogcatAdapter.i("mumu-login-server", "notifyLoginStatus: loginStatus = " + loginStatus + " ; code = " + code + " ; msg = " + msg + " ; clients: " + packageNames);
      Iterator iterator = packageNames.iterator();
      while (iterator.hasNext()) {
        String packageName = (String) iterator.next();
        Intent intent = new Intent();
        prepareBroadcast(intent, packageName, "action_login_status");
        intent.putExtra("param_login_status", loginStatus);
        intent.putExtra("param_login_code", code);
        intent.putExtra("param_login_msg", msg);
        // Login info is read again for each client and attached only when non-empty, so clients
        // must treat param_login_info as optional here.
        if (callback != null) {
          String loginInfo = callback.getLoginInfo();
          if (!TextUtils.isEmpty(loginInfo)) {
            intent.putExtra("param_login_info", loginInfo);
          }
        }
        context.sendBroadcast(intent);
      }
    }
  }

  /**
   * Replies to a single package; loginInfo is put in as given, even when null.
   */
  private void notifyMemberStatus(String packageName, String loginInfo, boolean isBelongMember) {
    if (callback == null) {
      return;
    }
    Context context = callback.getContext();
    if (context == null) {
      return;
    }
    SentryLogcatAdapter.i("mumu-login-server", "notifyMemberStatusInternal to client: " + packageName + ",  isBelongMember = " + isBelongMember);
    try {
      Intent intent = new Intent();
      prepareBroadcast(intent, packageName, "on_query_member_status");
      intent.putExtra("param_login_info", loginInfo);
      intent.putExtra("is_belong_member", isBelongMember);
      context.sendBroadcast(intent);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * 登录取消
   */
  public static void notifyLoginCancel() {
    // Broadcast failures are caught here, so callers of the notify methods never see an exception.
    try {
      getInstance().notifyLoginStatus("login_status_cancel", -3, "取消登录");
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * 登录界面展示中
   */
  public static void notifyLoginDialogShowing() {
    try {
      getInstance().notifyLoginStatus("login_status_dialog_showing", -4, "登录界面展示中");
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * 主动退出登录
   */
  public static void notifyLoginExit() {
    // A user exit reuses the failed status, so clients tell it apart from other failures only by
    // code -2.
    SentryLogcatAdapter.i("mumu-login-server", "onLoginExit");
    try {
      getInstance().notifyLoginStatus("login_status_failed", -2, "主动退出");
    } catch (Exception e) {
      SentryLogcatAdapter.e("mumu-login-server", "onLoginExit error:" + e);
      e.printStackTrace();
    }
  }

  /**
   * 登录失败
   */
  public static void notifyLoginFailed(int loginCode, String msg) {
    // The code and message come straight from the caller.
    try {
      getInstance().notifyLoginStatus("login_status_failed", loginCode, msg);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * 登录成功
   */
  public static void notifyLoginSuccess() {
    try {
      getInstance().notifyLoginStatus("login_status_success", 0, "登录成功");
    } catch (Exception e) {
      e.printStackTrace();
    }
  }


  /**
   * Replies only to the asking package. Before the callback reports initialized, no reply is sent
   * at all; null or empty info becomes "" so the extra is always present.
   */
  public void queryLoginInfo(String packageName) {
    if (callback == null) {
      return;
    }
    try {
      if (!callback.isInitialized()) {
        return;
      }
      String result = callback.getLoginInfo();
      if (TextUtils.isEmpty(result)) {
        result = "";
      }
      Context context = callback.getContext();
      if (context == null) {
        return;
      }
      Intent intent = new Intent();
      prepareBroadcast(intent, packageName, "action_on_query_login_info");
      intent.putExtra("param_login_info", result);
      context.sendBroadcast(intent);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * @param packageName 注册登录接口的客户端应用包名
   */
  public void registerLoginClient(String packageName) {
    if (callback == null || callback.getContext() == null) {
      return;
    }
    Context context = callback.getContext();
    try {
      // Uses the same lock as loadClients, and the lazy read here covers a call that arrives
      // before the async load has run.
      synchronized (this) {
        if (registeredClients == null) {
          registeredClients = readStashedClients(context);
        }
        HashSet loginClients = registeredClients;
        // A duplicate registration returns early, skipping the log and the write.
        if (loginClients != null && loginClients.contains(packageName)) {
          return;
        }
        SentryLogcatAdapter.i("mumu-login-server", "registerLoginClient: packageName = " + packageName);
        if (loginClients == null) {
          loginClients = new HashSet();
        }
        loginClients.add(packageName);
        registeredClients = loginClients;
      }
      // Saving happens on a new thread but takes the same lock, so another registration cannot
      // change the set while it is being handed to the editor.
      new Thread(() -> {
        synchronized (this) {
          saveClients(context, registeredClients);
        }
      }).start();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * When already logged in, success with code 0 is broadcast to every client rather than only to
   * the caller. A delegated login passes null for id, package and version.
   */
  public void requestLogin() {
    if (callback == null) {
      return;
    }
    try {
      if (!callback.isLoggedIn()) {
        SentryLogcatAdapter.i("mumu-login-server", "requestLogin: invoke callback.requestLogin");
        callback.requestLogin(null, null, null);
      } else {
        SentryLogcatAdapter.i("mumu-login-server", "requestLogin: 已经登录成功了");
        notifyLoginStatus("login_status_success", 0, "已经登录成功了");
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Logout is delegated only while logged in; otherwise the request is just logged.
   */
  public void requestLoginOut(String androidId, String packageName, String callerAppVer, boolean needDialog) {
    if (callback == null) {
      return;
    }
    try {
      if (callback.isLoggedIn()) {
        SentryLogcatAdapter.i("mumu-login-server", "requestLoginOut: invoke callback.requestLoginOut");
        callback.requestLoginOut(androidId, packageName, callerAppVer, needDialog);
      } else {
        SentryLogcatAdapter.i("mumu-login-server", "requestLoginOut: current login already invalid");
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void reportLoginInfo(String androidId, String deviceInfo, String packname) {
    if (callback == null) {
      return;
    }
    try {
      callback.reportLoginInfo(androidId, deviceInfo, packname);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Removes the package from the live set in place, so getAllClients sees the change at once, and
   * persists that same set on a background thread. An unknown package or a set not yet loaded
   * returns without any change.
   */
  public void unregisterLoginClient(String packageName) {
    if (callback == null || callback.getContext() == null) {
      return;
    }
    Context context = callback.getContext();
    try {
      HashSet loginClients = registeredClients;
      if (loginClients == null || !loginClients.contains(packageName)) {
        return;
      }
      SentryLogcatAdapter.i("mumu-login-server", "unregisterLoginClient: packageName = " + packageName);
      loginClients.remove(packageName);
      new Thread(new Runnable() {
        @Override
        public void run() {
          try {
            SharedPreferences prefs = getPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putStringSet("key_register_login_client", loginClients);
            editor.apply();
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }).start();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Unlike requestLogin, skips the isLoggedIn check and forwards the caller's id, package and
   * version.
   */
  public void forceRequestLogin(String androidId, String packageName, String callerAppVer) {
    if (callback == null) {
      return;
    }
    try {
      SentryLogcatAdapter.i("mumu-login-server", "requestLogin: invoke callback.forceRequestLogin");
      callback.requestLogin(androidId, packageName, callerAppVer);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Uses the same initialization gate as queryLoginInfo; notifyMemberStatus builds the reply.
   */
  public void queryMemberStatus(String packageName) {
    if (callback == null) {
      return;
    }
    try {
      if (!callback.isInitialized()) {
        return;
      }
      String loginInfo = callback.getLoginInfo();
      notifyMemberStatus(packageName, loginInfo, callback.isBelongMember());
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Has no initialization check; it replies with the callback's current isLoggedIn value as a
   * boolean extra.
   */
  public void queryLogin(String packageName) {
    if (callback == null) {
      return;
    }
    try {
      boolean isLogin = callback.isLoggedIn();
      Context context = callback.getContext();
      if (context == null) {
        return;
      }
      Intent intent = new Intent();
      prepareBroadcast(intent, packageName, "action_on_query_login");
      intent.putExtra("param_is_login", isLogin);
      context.sendBroadcast(intent);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }


}
