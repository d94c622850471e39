package listener;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.obbedex.store.base.AppActionHandler;
import com.obbedex.store.data.AppData;
import com.obbedex.store.oversea.ThirdPartyDownloadDialog;
import com.obbedex.store.util.AppViewUtils;
import com.obbedex.store.view.AppButton;

/**
 * Click listener for the install button of apps that need a dialog before a download (overseas
 * games, AppData.isAppTypeThree): a click that would start a download first shows
 * ThirdPartyDownloadDialog in the given FragmentManager, whose confirm replays the click on the
 * wrapped handler. Every other click (open, pause, install, ...) goes to the handler at once.
 */
public class FragmentClickListener implements View.OnClickListener {
    private final AppActionHandler handler;
    private final FragmentManager fragmentManager;

    public FragmentClickListener(AppActionHandler handler, FragmentManager fragmentManager) {
        this.handler = handler;
        this.fragmentManager = fragmentManager;
    }

    @Override
    public void onClick(View v) {
        if (v instanceof AppButton && fragmentManager != null) {
            AppButton button = (AppButton) v;
            AppData appData = button.getAppData();
            int status = AppViewUtils.getStatusCode(button.getChannel(), appData);
            // 3 and 9 are the states AppClickDispatcher sends to onClickDownloadable.
            if (appData != null && (status == 3 || status == 9)) {
                ThirdPartyDownloadDialog dialog = new ThirdPartyDownloadDialog();
                Bundle args = new Bundle();
                args.putInt("app_id", appData.getAppId());
                dialog.setArguments(args);
                dialog.setDownloadTarget(button, handler);
                dialog.showSafely(fragmentManager);
                return;
            }
        }
        handler.onClick(v);
    }
}
