/*
 * Hosts a two-tab screen that switches between a download list and an update list, each shown as a
 * child fragment, with badge counts and an update-all button. onCreateView reads the counts and
 * the remaining update count from CacheService and registers a size listener that keeps the badges
 * and the button in step as the cache changes. The button shows only while the update tab is
 * selected and updates remain. onTabSelect, onTabReselect, the listener and onCreateView all apply
 * that rule from currentTab. Pressing the button asks each UpdateFragment child to update all,
 * then hides the button.
 */
package com.obbedex.store.appmanager;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.flyco.tablayout.SegmentTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.obbedex.store.R;
import com.obbedex.store.appmanager.download.DownLoadFragment;
import com.obbedex.store.appmanager.update.UpdateFragment;
import com.obbedex.store.log.FlurryLog;
import com.obbedex.store.services.Cache.OnCacheSizeChangedListener;
import com.obbedex.store.services.CacheService;

import java.util.ArrayList;

public class AppManagerFragment extends Fragment implements OnTabSelectListener {


    /**
     * Tab indices must match the order in which onCreate adds the child fragments and onCreateView
     * builds tabTitles, download first.
     */
    private final int downloadTab = 0;
    private final int updateTab = 1;

    private SegmentTabLayout tabLayout;
    private String[] tabTitles;
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    /**
     * Kept on the fragment rather than on the view, so when the view is rebuilt, onCreateView
     * picks the button state from the last selected tab.
     */
    private int currentTab = downloadTab;

    private View updateButton;

    /**
     * Created only once per fragment instance, so a rebuilt view does not register a second
     * listener with CacheService.
     */
    private OnCacheSizeChangedListener sizeListener;

    public static AppManagerFragment newInstance() {
        return new AppManagerFragment();
    }

    public AppManagerFragment() {
        super();
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The child fragments are created here, one per tab. onDestroy empties this list, and
        // onActivityCreated refills it if it is empty.
        fragments.add(DownLoadFragment.newInstance());
        fragments.add(UpdateFragment.createInstance());
        Log.d("AppManagerFragment", "onCreate");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (fragments.isEmpty()) {
            fragments.add(DownLoadFragment.newInstance());
            fragments.add(UpdateFragment.createInstance());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        fragments.clear();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulled so that the cache listener, which outlives the view, returns early instead of
        // touching views of a destroyed layout.
        tabLayout = null;
        updateButton = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so layout parameters on the layout's root element are not
        // applied.
        View rootView = inflater.inflate(R.layout.fragment_app_manager, null);

        tabLayout = (SegmentTabLayout) rootView.findViewById(R.id.manager_tabs);
        updateButton = rootView.findViewById(R.id.right_button);

        tabTitles = new String[]{
                getContext().getResources().getString(R.string.tab_download),
                getContext().getResources().getString(R.string.tab_update)};
        tabLayout.setTabData(tabTitles);
        // This second call passes the child fragment manager, the container id and the fragment
        // list, so selecting a tab swaps the child fragment shown in that container.
        tabLayout.setTabData(tabTitles, getChildFragmentManager(), R.id.fl_app_manager_downupdate, fragments);


        // Badges show only for counts above zero. For example, 3 downloads and 0 updates put a
        // badge on the download tab only.
        int downloadTips = CacheService.getInstance().getCount();
        if (downloadTips > 0) {
            tabLayout.showMsg(downloadTab, downloadTips);
        }

        int updateTips = CacheService.getInstance().getUpdateCount();
        if (updateTips > 0) {
            tabLayout.showMsg(updateTab, updateTips);
        }

        if (sizeListener == null) {
            sizeListener = new OnCacheSizeChangedListener() {
                @Override
                public void onCacheSizeChanged(int downloadCount, int updateCount, int pendingCount) {
                    // Covers callbacks that arrive between onDestroyView and the next
                    // onCreateView.
                    if (tabLayout == null || updateButton == null) {
                        return;
                    }
                    if (downloadCount > 0) {
                        tabLayout.showMsg(downloadTab, downloadCount);
                    } else {
                        // A count of zero hides a badge that an earlier positive count showed.
                        tabLayout.getMsgView(downloadTab).setVisibility(View.GONE);
                    }

                    if (updateCount > 0) {
                        tabLayout.showMsg(updateTab, updateCount);
                    } else {
                        tabLayout.getMsgView(updateTab).setVisibility(View.GONE);
                    }
                    // The button follows pendingCount, not updateCount, so the update tab can show
                    // a badge while the button stays hidden.
                    if (currentTab == downloadTab) {
                        updateButton.setVisibility(View.INVISIBLE);
                    } else if (pendingCount > 0) {
                        updateButton.setVisibility(View.VISIBLE);
                    } else {
                        updateButton.setVisibility(View.INVISIBLE);
                    }
                }
            };
            CacheService.getInstance().addSizeListener(sizeListener);
        }
        tabLayout.setOnTabSelectListener(this);
        // Sets the initial button state here rather than waiting for a cache change.
        int pendingCount = CacheService.getInstance().getRemainingUpdateCount();
        if (currentTab == updateTab && pendingCount > 0) {
            updateButton.setVisibility(View.VISIBLE);
        } else {
            updateButton.setVisibility(View.INVISIBLE);
        }

        FlurryLog.logDownloadManageView();

        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only UpdateFragment children react, and the download child is skipped. The
                // button hides right after updateAll is called.
                for (Fragment fragment : fragments) {
                    if (fragment instanceof UpdateFragment) {
                        UpdateFragment updateFragment = (UpdateFragment) fragment;
                        updateFragment.updateAll();
                        updateButton.setVisibility(View.INVISIBLE);
                    }
                }

            }
        });
        return rootView;
    }

    @Override
    public void onTabSelect(int position) {
        // Stored before the button is updated, so later cache callbacks apply the rule for the tab
        // now selected.
        this.currentTab = position;
        if (position == updateTab) {
            int pendingCount = CacheService.getInstance().getRemainingUpdateCount();
            if (pendingCount > 0) {
                updateButton.setVisibility(View.VISIBLE);
            } else {
                updateButton.setVisibility(View.INVISIBLE);
            }
            FlurryLog.logUpdateManageView();
        } else {
            updateButton.setVisibility(View.INVISIBLE);
            FlurryLog.logDownloadManageView();
        }
    }

    /**
     * Same button rule as onTabSelect(int), but without logging.
     */
    @Override
    public void onTabReselect(int position) {
        this.currentTab = position;
        if (position == updateTab) {
            int pendingCount = CacheService.getInstance().getRemainingUpdateCount();
            if (pendingCount > 0) {
                updateButton.setVisibility(View.VISIBLE);
            } else {
                updateButton.setVisibility(View.INVISIBLE);
            }
        } else {
            updateButton.setVisibility(View.INVISIBLE);
        }
    }
}
