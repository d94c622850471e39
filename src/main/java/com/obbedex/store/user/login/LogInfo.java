package com.obbedex.store.user.login;

/**
 * The default detail id is null, so callers must accept a null id.
 */
public interface LogInfo {
  String getLogAppCallEntry(); // 调用入口

  String getLogDetailCallEntry();

  String getLogDetailId();
}
