/*
 * View model that exposes the user profile as LiveData; the value is read from StoreManager's
 * login info once, in the constructor, so observers see a later login change only if the value is
 * set again.
 */
package com.obbedex.store.user;

import androidx.lifecycle.MutableLiveData;

import com.obbedex.app.common.base.BaseViewModel;
import com.obbedex.store.StoreManager;
import com.obbedex.store.data.UserProfile;

public final class UserViewModel extends BaseViewModel {

    private final MutableLiveData<UserProfile> userInfo;

    public UserViewModel() {
        MutableLiveData liveData = new MutableLiveData<>();
        liveData.setValue(StoreManager.getLoginInfo().getProfile());
        this.userInfo = liveData;
    }

    public final MutableLiveData<UserProfile> getUserInfo() {
        return this.userInfo;
    }
}
