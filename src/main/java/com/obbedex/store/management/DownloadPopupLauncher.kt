/*
 * Works as a PkgData callback that ignores its argument and does nothing unless the context is a
 * MainActivity. In that case it opens app management, unless the fragment in fragment_container is
 * already an AppManageFragment (compared by simple class name).
 */
package com.obbedex.store.management

import android.content.Context
import com.obbedex.store.MainActivity
import com.obbedex.store.R
import com.obbedex.store.base.AppDetailNavigator
import com.obbedex.store.data.PkgData

class DownloadPopupLauncher(private val context: Context) : (PkgData) -> Unit {
    override fun invoke(packageData: PkgData) {
        val mainActivity = context as? MainActivity ?: return
        val topFragment = mainActivity.supportFragmentManager.findFragmentById(R.id.fragment_container)
        if (topFragment?.javaClass?.simpleName != AppManageFragment::class.java.simpleName) {
            AppDetailNavigator.gotoAppManage(context, null)
        }
    }
}
