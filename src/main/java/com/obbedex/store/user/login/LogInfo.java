/*
 * Describes where a logged call came from; only the detail call entry must be implemented, the
 * other two default to LogDefaults.
 */
package com.obbedex.store.user.login;

public interface LogInfo {
  default String getLogAppCallEntry() { // 调用入口
    return LogDefaults.getDefaultAppCallEntry(this);
  }

  String getLogDetailCallEntry();

  default String getLogDetailId() {
    return LogDefaults.getDefaultDetailId(this);
  }
}
