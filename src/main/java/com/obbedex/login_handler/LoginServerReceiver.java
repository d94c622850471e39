/*
 * Receives broadcasts that name a sender package and an action in string extras, and routes each
 * known action to the LoginServerManager singleton. An intent that is missing, or that lacks the
 * package or action extra, is dropped silently before anything is logged. Package-keyed actions
 * forward the package name. Login, logout and payment actions forward entry and id extras instead,
 * and these may be null. Actions that match no case are logged and then ignored.
 */
package com.obbedex.login_handler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import login.LoginServerManager;

import io.sentry.android.core.SentryLogcatAdapter;

public class LoginServerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent == null){
            return;
        }
        String fromPackage = intent.getStringExtra("param_from_package");
        if(fromPackage == null){
            return;
        }
        String fromAction = intent.getStringExtra("param_from_action");
        if(fromAction == null){
            return;
        }
        SentryLogcatAdapter.i("mumu-login-server", "onReceive: fromAction = " + fromAction);
        // The null checks above are required here, because a switch on a null String throws
        // NullPointerException; the cases are matched with String.equals.
        switch (fromAction) {
            case "action_register_login_client":
                handleRegisterClient(intent);
                break;
            case "action_unregister_login_client":
                handleUnregisterClient(intent);
                break;
            case "action_query_login":
                handleQueryLogin(intent);
                break;
            case "action_query_login_info":
                handleQueryLoginInfo(intent);
                break;
            case "action_force_login":
                handleForceLogin(intent);
                break;
            case "action_request_login":
                // Unlike the other actions, a login request reads no extras at all; the manager
                // decides what to do on its own.
                handleRequestLogin();
                break;
            case "request_login_out":
                handleLoginOut(intent);
                break;
            // A payment request also queries the member status afterwards
            case "request_member_payment":
                handleMemberPayment(intent);
            case "query_member_status":
                handleMemberStatus(intent);
                break;
        }

    }

    /**
     * Re-reads the package extra that onReceive has already checked for null, so when it is called
     * from there the guard always passes.
     */
    private void handleRegisterClient(Intent intent) {
        String packageName = intent.getStringExtra("param_from_package");
        if (packageName != null) {
            LoginServerManager.getInstance().registerLoginClient(packageName);
        }
    }

    private void handleUnregisterClient(Intent intent) {
        String packageName = intent.getStringExtra("param_from_package");
        if (packageName != null) {
            LoginServerManager.getInstance().unregisterLoginClient(packageName);
        }
    }

    private void handleQueryLogin(Intent intent) {
        String packageName = intent.getStringExtra("param_from_package");
        if (packageName != null) {
            LoginServerManager.getInstance().queryLogin(packageName);
        }
    }

    private void handleQueryLoginInfo(Intent intent) {
        String packageName = intent.getStringExtra("param_from_package");
        if (packageName != null) {
            LoginServerManager.getInstance().queryLoginInfo(packageName);
        }
    }
    /**
     * The three extras are passed through unchecked; getStringExtra returns null for any extra the
     * sender omitted, so the manager may receive nulls.
     */
    private void handleForceLogin(Intent intent) {
        String appCallEntry = intent.getStringExtra("app_call_entry");
        String detailCallEntry = intent.getStringExtra("detail_call_entry");
        String appId = intent.getStringExtra("detail_id");
        LoginServerManager.getInstance().forceRequestLogin(appCallEntry, detailCallEntry, appId);
    }
    private void handleRequestLogin() {
        LoginServerManager.getInstance().requestLogin();
    }
    private void handleLoginOut(Intent intent) {
        String appCallEntry = intent.getStringExtra("app_call_entry");
        String detailCallEntry = intent.getStringExtra("detail_call_entry");
        String appId = intent.getStringExtra("detail_id");
        // need_confirm defaults to false when the sender leaves the extra out.
        boolean _needConfirm = intent.getBooleanExtra("need_confirm",false);
        LoginServerManager.getInstance().requestLoginOut(appCallEntry, detailCallEntry, appId,_needConfirm);
    }

    private void handleMemberStatus(Intent intent) {
        if (intent == null) {
            return;
        }
        String packageName = intent.getStringExtra("param_from_package");
        if (packageName != null) {
            LoginServerManager.getInstance().queryMemberStatus(packageName);
        }
    }

    /**
     * Reports the entry and id extras through reportLoginInfo and does not read the package extra;
     * handleMemberStatus uses that extra next, with the same intent.
     */
    private void handleMemberPayment(Intent intent) {
        if (intent == null) {
            return;
        }

        String appCallEntry = intent.getStringExtra("app_call_entry");
        String detailCallEntry = intent.getStringExtra("detail_call_entry");
        String appId = intent.getStringExtra("detail_id");
        LoginServerManager.getInstance().reportLoginInfo(appCallEntry, detailCallEntry, appId);
    }

}
