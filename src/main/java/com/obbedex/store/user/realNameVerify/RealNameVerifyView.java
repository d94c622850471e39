/*
 * Callbacks for the presenter's results: the loaded setting, and an SMS result with a type code.
 */
package com.obbedex.store.user.realNameVerify;

import com.obbedex.store.base.BaseView;
import com.obbedex.store.data.SmsResult;

interface RealNameVerifyView extends BaseView {

    void onSettingLoaded(RealNameVerifySetting setting);

    void onSmsResult(SmsResult smsResult, int type);



}
