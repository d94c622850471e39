package com.obbedex.login_handler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import login.LoginServerManager;

import io.sentry.android.core.SentryLogcatAdapter;

public class LoginServerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent _intent) {
        if(_intent == null){
            return;
        }
        String fromPackage = _intent.getStringExtra("param_from_package");
        if(fromPackage == null){
            return;
        }
        String fromAction = _intent.getStringExtra("param_from_action");
        if(fromAction == null){
            return;
        }
        SentryLogcatAdapter.i("mumu-login-server", "onReceive: fromAction = " + fromAction);
        switch (fromAction) {
            case "action_register_login_client":
                handleRegisterClient(_intent);
                break;
            case "action_unregister_login_client":
                handleUnregisterClient(_intent);
                break;
            case "action_query_login":
                handleQueryLogin(_intent);
                break;
            case "action_query_login_info":
                handleQueryLoginInfo(_intent);
                break;
            case "action_force_login":
                handleForceLogin(_intent);
                break;
            case "action_request_login":
                handleRequestLogin();
                break;
            case "request_login_out":
                handleLoginOut(_intent);
                break;
            // A payment request also queries the member status afterwards
            case "request_member_payment":
                handleMemberPayment(_intent);
            case "query_member_status":
                handleMemberStatus(_intent);
                break;
        }

    }

    private void handleRegisterClient(Intent _intent) {
        String packageName = _intent.getStringExtra("param_from_package");
        if (packageName != null) {
            LoginServerManager.getInstance().registerLoginClient(packageName);
        }
    }

    private void handleUnregisterClient(Intent _intent) {
        String packageName = _intent.getStringExtra("param_from_package");
        if (packageName != null) {
            LoginServerManager.getInstance().unregisterLoginClient(packageName);
        }
    }

    private void handleQueryLogin(Intent _intent) {
        String packageName = _intent.getStringExtra("param_from_package");
        if (packageName != null) {
            LoginServerManager.getInstance().queryLogin(packageName);
        }
    }

    private void handleQueryLoginInfo(Intent _intent) {
        String packageName = _intent.getStringExtra("param_from_package");
        if (packageName != null) {
            LoginServerManager.getInstance().queryLoginInfo(packageName);
        }
    }
    private void handleForceLogin(Intent _intent) {
        String appCallEntry = _intent.getStringExtra("app_call_entry");
        String detailCallEntry = _intent.getStringExtra("detail_call_entry");
        String appId = _intent.getStringExtra("detail_id");
        LoginServerManager.getInstance().forceRequestLogin(appCallEntry, detailCallEntry, appId);
    }
    private void handleRequestLogin() {
        LoginServerManager.getInstance().requestLogin();
    }
    private void handleLoginOut(Intent _intent) {
        String appCallEntry = _intent.getStringExtra("app_call_entry");
        String detailCallEntry = _intent.getStringExtra("detail_call_entry");
        String appId = _intent.getStringExtra("detail_id");
        boolean _needConfirm = _intent.getBooleanExtra("need_confirm",false);
        LoginServerManager.getInstance().requestLoginOut(appCallEntry, detailCallEntry, appId,_needConfirm);
    }

    private void handleMemberStatus(Intent _intent) {
        if (_intent == null) {
            return;
        }
        String packageName = _intent.getStringExtra("param_from_package");
        if (packageName != null) {
            LoginServerManager.getInstance().queryMemberStatus(packageName);
        }
    }

    private void handleMemberPayment(Intent _intent) {
        if (_intent == null) {
            return;
        }

        String appCallEntry = _intent.getStringExtra("app_call_entry");
        String detailCallEntry = _intent.getStringExtra("detail_call_entry");
        String appId = _intent.getStringExtra("detail_id");
        LoginServerManager.getInstance().reportLoginInfo(appCallEntry, detailCallEntry, appId);
    }

}
