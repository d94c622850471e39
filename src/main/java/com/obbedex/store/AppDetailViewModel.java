package com.obbedex.store;

import com.obbedex.app.common.base.BaseViewModel;

/**
 * View model of the app detail page, scoped to the hosting activity (AppDetailFragment fetches it
 * with getViewModel). It holds no state of its own yet; the coroutine scope comes from BaseViewModel.
 */
public class AppDetailViewModel extends BaseViewModel {
}
