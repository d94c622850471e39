/*
 * Fallback log values: a fixed app call entry string and a null detail id; the info argument is
 * ignored.
 */
package com.obbedex.store.user.login;

public abstract class LogDefaults {
  public static String getDefaultAppCallEntry(final LogInfo info) {
    return "游戏中心";
  }
  public static String getDefaultDetailId(final LogInfo info) { return null; }
}
