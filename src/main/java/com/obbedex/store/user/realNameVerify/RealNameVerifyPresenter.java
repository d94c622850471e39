/*
 * Two requests: load the verify setting, and submit name, secret and area code.
 */
package com.obbedex.store.user.realNameVerify;

interface RealNameVerifyPresenter {

    void getRealNameVerifySetting();

    void requestRealNameVerify(String name, String secret, int areaCode);


}
