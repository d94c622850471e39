/*
 * View side of the first-launch recommendation screen: it closes itself and can open app
 * management.
 */
package app.recommend;

import com.obbedex.store.base.BaseView;

public interface FirstLaunchView extends BaseView {

    void dismiss();

    /**
     * 打开应用管理页面
     */
    void openAppManage();
}
