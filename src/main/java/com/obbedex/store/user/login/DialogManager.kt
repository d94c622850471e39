/*
 * Keeps at most one tracked dialog of each of four kinds (login, confirm, real-name verification
 * and a LogoutDialog-typed common one) so that a new dialog of a kind replaces the previous one.
 * Each replace method dismisses the tracked dialog if it is showing, then stores the new one. Each
 * clear method empties its slot. The slots live in the companion object, so they are shared
 * process-wide and the singleton instance is only an entry point to them. Exceptions from dismiss
 * are printed and never block the slot update.
 */
package com.obbedex.store.user.login

import com.obbedex.store.user.LogoutDialog
import com.obbedex.store.user.realNameVerify.RealNameVerifyDialog
import io.sentry.android.core.SentryLogcatAdapter

class DialogManager private constructor() {

    companion object {
        /**
         * Only this slot has a getter, through getLoginDialog on the companion.
         */
        private var loginDialog: LoginDialog? = null
        private var commonDialog: LogoutDialog? = null
        private var confirmDialog: BaseBundleDialog? = null
        private var realNameDialog: RealNameVerifyDialog? = null

        /**
         * The instance is created on first access, when the holder object is initialized.
         */
        fun getInstance(): DialogManager {
            return SingletonHolder.manager
        }

        fun getLoginDialog(): LoginDialog? {
            return loginDialog
        }
    }

    private object SingletonHolder {
        val manager: DialogManager = DialogManager()
    }

    /**
     * Always returns true. Passing the dialog that is already tracked dismisses it if it is
     * showing, then stores it again.
     */
    fun replaceLoginDialog(dialog: LoginDialog): Boolean {
        try {
            if (loginDialog != null && loginDialog!!.isShowing) {
                loginDialog!!.dismiss()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Logged at debug level through Sentry's logcat adapter with the tag DialogMgr.
            SentryLogcatAdapter.d("DialogMgr", "addLoginDialog: fail")
        }
        // Runs even when dismiss threw, so the slot always ends up holding the new dialog.
        loginDialog = dialog
        return true
    }

    /**
     * A tracked dialog equal to the argument is not dismissed here; a different one is dismissed
     * if it is showing. Either way the slot ends null. For example, clearing a stale dialog A
     * while B is tracked dismisses B and forgets it.
     */
    fun clearLoginDialog(dialog: LoginDialog): Boolean {
        try {
            if (dialog != loginDialog) {
                if (loginDialog != null && loginDialog!!.isShowing) {
                    loginDialog!!.dismiss()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        loginDialog = null
        return true
    }

    /**
     * Same steps as replaceLoginDialog for the confirm slot, but with no Sentry log on failure.
     */
    fun replaceConfirmDialog(dialog: BaseBundleDialog): Boolean {
        try {
            if (confirmDialog != null && confirmDialog!!.isShowing) {
                confirmDialog!!.dismiss()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        confirmDialog = dialog
        return true
    }

    fun clearConfirmDialog(dialog: BaseBundleDialog): Boolean {
        try {
            if (dialog != confirmDialog) {
                if (confirmDialog != null && confirmDialog!!.isShowing) {
                    confirmDialog!!.dismiss()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        confirmDialog = null
        return true
    }

    fun replaceRealNameDialog(dialog: RealNameVerifyDialog): Boolean {
        try {
            if (realNameDialog != null && realNameDialog!!.isShowing) {
                realNameDialog!!.dismiss()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            SentryLogcatAdapter.d("DialogMgr", "addRealNameVerifyDialog: fail")
        }
        realNameDialog = dialog
        return true
    }

    /**
     * Same rules as clearLoginDialog, but it returns nothing.
     */
    fun clearRealNameDialog(dialog: RealNameVerifyDialog) {
        try {
            if (dialog != realNameDialog) {
                if (realNameDialog != null && realNameDialog!!.isShowing) {
                    realNameDialog!!.dismiss()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        realNameDialog = null
    }

    /**
     * Same steps as replaceConfirmDialog, applied to the common slot.
     */
    fun replaceCommonDialog(dialog: LogoutDialog): Boolean {
        try {
            if (commonDialog != null && commonDialog!!.isShowing) {
                commonDialog!!.dismiss()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        commonDialog = dialog
        return true
    }

    fun clearCommonDialog(dialog: LogoutDialog): Boolean {
        try {
            if (dialog != commonDialog) {
                if (commonDialog != null && commonDialog!!.isShowing) {
                    commonDialog!!.dismiss()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        commonDialog = null
        return true
    }
}
