/*
 * Alert dialog that takes its title and message from resources. Its single positive button,
 * labeled with the uninstallable-confirm string, only dismisses it.
 */
package notice;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.obbedex.store.R;

/**
 * 公告弹窗: the store's notice, closed with its one button.
 */
public class NoticeDialog extends AlertDialog {

    public NoticeDialog(Context context) {
        super(context);
        setTitle(R.string.notice_title);
        setMessage(context.getString(R.string.notice_message));
        setButton(BUTTON_POSITIVE, context.getString(R.string.uninstallable_confirm), (dialog, which) -> dismiss());
    }
}
