package channel;

import androidx.fragment.app.Fragment;

import com.obbedex.store.base.AppListAdapter;

/**
 * Channel list of ChannelMenu's expandable (type 2) popup. It lists the packages the same way as
 * the plain channel list; the expandable look comes from ChannelMenu.ExpandableChannelPopup.
 */
public class ExpandableChannelAdapter extends AppListAdapter {
    public ExpandableChannelAdapter(Fragment fragment) {
        super(fragment);
    }
}
