package article;

import androidx.fragment.app.Fragment;

import com.obbedex.store.base.AppChannelAdapter;

/**
 * Channel list of the dropdown (type 2) channel picker. It lists the packages the same way as the app channel
 * list; the dropdown's own look comes from ChannelPopup.PopupWindowHelper.
 */
public class ArticleChannelAdapter extends AppChannelAdapter {
    public ArticleChannelAdapter(Fragment fragment) {
        super(fragment);
    }
}
