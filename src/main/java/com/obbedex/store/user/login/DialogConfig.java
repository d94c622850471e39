package com.obbedex.store.user.login;

import android.os.Handler;

import java.util.List;

/**
 * What the login pages, their input views and the privacy dialogs ask of the login dialog that
 * hosts them: page switching, the shared-login records, handlers, the privacy box state and
 * closing. LoginDialog implements it and hands it to LoginAdapter.
 */
public interface DialogConfig {

    /** Opens the password-reset page for the given account. */
    void resetPassword(String resetToken);

    /** The dialog's worker thread, or null if it could not be started. */
    Handler getWorkerHandler();

    /** Switches from page type startType to selectType with a smooth scroll. */
    void jumpPage(int startType, int selectType);

    /** Logging context of this login (call entry, detail). */
    LogInfo getLoginView();

    void setSmsInputted(boolean flag);

    /** The shared-login records loaded for the history page. */
    List getRecords();

    /** Saves the profile that the last bind or token login returned. */
    void loginWithCurrentProfile();

    void setQrcodeShown(boolean flag);

    boolean isQrcodeShown();

    /** True for a dialog shown over other windows that outside touches must not close. */
    boolean isPersistent();

    void removeRecord(app.login.share.LoginAccount record);

    /** Tries a WeChat login with the ticket after a delay. */
    void scheduleTicketLogin(String ticket, boolean popup);

    void jumpPageByType(int startType, int selectType, boolean smoothScroll);

    Handler getMainHandler();

    /** Whether the user-agreement box is ticked; shared by every page of the dialog. */
    boolean isProtocolChecked();

    void setProtocolChecked(boolean checked);

    void onDismiss();
}
