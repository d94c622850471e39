/*
 * Defines how a mini app is started, stopped and cleared; by default game accounts use the store's
 * own login provider.
 */
package com.obbedex.store.miniapp

import android.app.Activity
import com.obbedex.store.StoreManager
import app.login.LoginProvider

/**
 * 提供小程序的各种动作
 *
 * 启动小程序，关闭小程序等
 */
interface MiniAppActions {
    fun start(activity: Activity, appData: MiniAppData)
    fun stop()
    fun clear()

    /**
     * 默认的游戏账号和商城统一
     */
    fun resolveUserManager(): LoginProvider {
        return StoreManager.getLoginInfo()
    }

}
