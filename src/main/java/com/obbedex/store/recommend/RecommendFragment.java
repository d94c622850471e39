/*
 * Hosts the recommendation list: a vertical RecyclerView fed by RecommendAdapter, a horizontal
 * sub-navigation strip, a divider line and a back-to-top button. The presenter loads data once the
 * fragment is both user-visible and has a view. It then calls showFirstPage, showCardGroups or
 * showCards, which update the adapter, rebuild or extend the nav items and, after 500 ms, reapply
 * the stored auto-play preference. The list's SubNavStatusListener shows the strip, line and
 * button together and syncs the selected nav item, while the button and onSubNavHidden hide all
 * three again. Lifecycle callbacks switch adapter auto-play and call release on the list, and the
 * bound view fields are valid only between onCreateView and onDestroyView.
 */
package com.obbedex.store.recommend;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.obbedex.store.StoreManager;
import com.obbedex.store.R;
import com.obbedex.store.base.BaseFragment;
import com.obbedex.store.data.Banner;
import com.obbedex.store.services.Envelope.RecommendEnvelope;
import com.obbedex.store.recommend.data.CardData;
import com.obbedex.store.recommend.data.CardGroupData;
import com.obbedex.store.recommend.data.RecommendFirstPageData;
import com.obbedex.store.recommend.navigation.NavAdapter;
import com.obbedex.store.recommend.navigation.NavItem;
import com.obbedex.store.recommend.timeline.TimeLineData;
import com.obbedex.store.track.MotionTracker;
import com.obbedex.store.util.AccountPrefs;

import java.util.ArrayList;
import java.util.List;

public class RecommendFragment extends BaseFragment<RecommendContract.Presenter> implements RecommendContract.View<RecommendEnvelope> {
    @BindView(R.id.layout_root)
    ConstraintLayout mRootLayout;
    @BindView(R.id.rv_recommend_list)
    RecommendRecyclerView2 mRecommendRv;
    @BindView(R.id.to_top_bar)
    ImageView mToTopBar;
    @BindView(R.id.sub_navigation)
    RecyclerView mSubNav;
    @BindView(R.id.line)
    View mLine;
    /**
     * Holds the binding made in onCreateView; onDestroyView calls unbind on it, which sets the
     * bound view fields back to null.
     */
    Unbinder unbinder;
    /**
     * Set by showFirstPage; once true, loadDataIfVisible never asks the presenter for data again
     * for this fragment instance.
     */
    boolean dataLoaded = false;

    /**
     * Created lazily by the list's layout manager on its first smooth scroll and reused for every
     * later one.
     */
    TopSmoothScroller topScroller;

    /**
     * Scroller used for every programmatic smooth scroll of the main list: slower than the default
     * and stopping with the target item at the top.
     */
    public class TopSmoothScroller extends LinearSmoothScroller {
        public TopSmoothScroller(Context context) {
            super(context);
        }

        /**
         * 滚动耗时加倍，放慢滚动速度
         */
        @Override
        protected int calculateTimeForScrolling(int dx) {
            // For example, if the base computes 150 ms for a distance, this returns 300 ms.
            return super.calculateTimeForScrolling(dx) * 2; // 数值越大，滑动速度越慢
        }

        @Override
        public int getVerticalSnapPreference() {
            return SNAP_TO_START;  //将position指定项滚动至可视界面的起始位置
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A presenter that is already assigned is kept, so only a missing one is replaced by a new
        // RecommendPresenter bound to this view.
        if (mPresenter == null) {
            // 设置View，设置Model
            mPresenter = new RecommendPresenter(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_recommend, null);
        // Binding must come before setupViews, which dereferences every bound view.
        unbinder = ButterKnife.bind(this, root);
        setupViews();
        // The view exists now, so this loads only if the fragment is already user-visible and
        // nothing was loaded yet; otherwise setUserVisibleHint starts the load later.
        loadDataIfVisible(getUserVisibleHint(), true);
        return root;
    }

    private void setupViews() {
        // Attached below as the list's generic-motion listener, with the root layout as its root
        // view.
        MotionTracker tracker = new MotionTracker();
        tracker.setRootView(mRootLayout);
        mToTopBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes through the custom layout manager below, so the scroll uses
                // TopSmoothScroller and ends with item 0 at the top.
                mRecommendRv.smoothScrollToPosition(0);
                mSubNav.setVisibility(View.GONE);
                mLine.setVisibility(View.GONE);
                mToTopBar.setVisibility(View.GONE);
            }
        });
        ((SimpleItemAnimator) mRecommendRv.getItemAnimator()).setSupportsChangeAnimations(false);
        mRecommendRv.setOnGenericMotionListener(tracker);
        final RecommendAdapter adapter = new RecommendAdapter(this, mPresenter);
        mRecommendRv.setAdapter(adapter);
        // Overrides smoothScrollToPosition so every smooth scroll of the list uses the shared
        // TopSmoothScroller instead of a new default scroller.
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false) {
            @Override
            public void smoothScrollToPosition(RecyclerView recyclerView,
                          RecyclerView.State state, int position) {
                if (topScroller == null) {
                    topScroller = new TopSmoothScroller(recyclerView.getContext());
                }
                // The target is set on each call because the scroller instance is reused across
                // scrolls.
                topScroller.setTargetPosition(position);
                startSmoothScroll(topScroller);
            }
        };
        mRecommendRv.setLayoutManager(layoutManager);
        final LinearLayoutManager subNavLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        final NavAdapter navAdapter = new NavAdapter();
        navAdapter.setOnItemClickListener(new NavAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                navAdapter.setSelectedPosition(mRecommendRv.getChildAdapterPosition((View) view.getParent()));
                // After the selection changes, the whole strip is redrawn and the main list
                // scrolls to the position reported by the click.
                mSubNav.getAdapter().notifyDataSetChanged();
                mRecommendRv.smoothScrollToPosition(position);
            }
        });
        mSubNav.setLayoutManager(subNavLayoutManager);
        mSubNav.setAdapter(navAdapter);
        // The list reports when the sub-navigation should appear or disappear; accessory is the
        // nav position to select.
        mRecommendRv.setSubNavStatusListener(new RecommendRecyclerView2.SubNavStatusListener() {
            @Override
            public void onSubNavChanged(int accessory) {
                mSubNav.setVisibility(View.VISIBLE);
                mLine.setVisibility(View.VISIBLE);
                mToTopBar.setVisibility(View.VISIBLE);
                ((NavAdapter) mSubNav.getAdapter()).setSelectedPosition(accessory);
                mSubNav.getAdapter().notifyDataSetChanged();
                // Keeps the newly selected nav item on screen in the horizontal strip.
                mSubNav.smoothScrollToPosition(accessory);
            }

            @Override
            public void onSubNavHidden() {
                // Guards against a callback arriving after unbind, when mSubNav is null.
                if (mSubNav != null) {
                    mLine.setVisibility(View.GONE);
                    mSubNav.setVisibility(View.GONE);
                    mToTopBar.setVisibility(View.GONE);
                }
            }
        });
    }

    private void loadDataIfVisible(boolean userVisible, boolean viewCreated) {
        // All three conditions are needed: a visible fragment, a view to show results in, and no
        // first page received yet.
        if (userVisible && viewCreated && !dataLoaded)
            mPresenter.loadData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisible) {
        super.setUserVisibleHint(isVisible);
        // Becoming hidden never starts a load; only becoming visible can.
        if (isVisible) {
            loadDataIfVisible(true, getView() != null);
        }
        // Null before onCreateView and after onDestroyView, so play state follows visibility only
        // while views are bound.
        if (mRecommendRv != null) {
            mRecommendRv.applyWantsToPlay(isVisible);
            setAdapterAutoPlay(isVisible);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // The preference is re-read on every resume, so a change made elsewhere applies when the
        // user comes back.
        applyAutoPlaySetting();
        setAdapterAutoPlay(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Uses release(false) here, while onDestroyView uses release(true); adapter auto-play is
        // switched off in both.
        mRecommendRv.release(false);
        setAdapterAutoPlay(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Release before unbinding, because unbind nulls mRecommendRv.
        mRecommendRv.release(true);
        setAdapterAutoPlay(false);
        unbinder.unbind();
    }

    @Override
    public void showFirstPage(RecommendFirstPageData data) {
        // Set before the checks, so even a null page or a detached fragment counts as loaded and
        // blocks further load requests.
        dataLoaded = true;
        if (getContext() != null && isAdded()) {
            if (data == null) return;
            List<Banner> banners = data.getBanners();
            TimeLineData timeline = data.getTimeline();
            RecommendAdapter adapter = (RecommendAdapter) mRecommendRv.getAdapter();
            adapter.setBanners(banners);
            // The timeline must be non-null here; showData supplies an empty TimeLineData for this
            // reason.
            adapter.setTimeLineItems(timeline.getAppList());
            adapter.setFirstPageGroups(data.getCardGroups());
            adapter.notifyDataSetChanged();
            // Auto-play setup is scheduled only for more than one item: a count of 1 skips it, 2
            // or more posts it.
            boolean hasData = adapter.getItemCount() > 1;
            if (hasData) {
                // Posted on the list with a 500 ms delay, so it runs on the UI thread after the
                // current update has been handled.
                mRecommendRv.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        applyAutoPlaySetting();
                    }
                }, 500);
            }
        }
    }


    @Override
    public void showCardGroups(List<CardGroupData> cardGroups, boolean noMore) {
        if (getContext() != null && isAdded()) {
            RecommendAdapter adapter = (RecommendAdapter) mRecommendRv.getAdapter();
            // A null or empty result tells the adapter there are no more groups and leaves the
            // list unchanged.
            if (cardGroups != null && cardGroups.size() != 0) {
                List<CardGroupData> localDatas = adapter.getCardGroups();
                // The whole list is refreshed, because the merge may fold new groups into an
                // existing one.
                localDatas = mergeCardGroups(localDatas, cardGroups);
                adapter.setCardGroups(localDatas, noMore);
                adapter.notifyDataSetChanged();
                // Nav items are rebuilt from the merged list, one per group, replacing earlier
                // items including any appended card label.
                rebuildNavigation(localDatas);
                boolean hasData = adapter.getItemCount() > 1;
                if (hasData) {
                    mRecommendRv.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            applyAutoPlaySetting();
                        }
                    }, 500);
                }
            } else {
                adapter.showNoMoreGroups();
            }
        }
    }

    @Override
    public void showCards(List<CardData> cardDatas, boolean noMore, String label) {
        if (getContext() != null && isAdded()) {
            final RecommendAdapter adapter = (RecommendAdapter) mRecommendRv.getAdapter();
            // An empty page ends card paging and leaves the nav items unchanged.
            if (cardDatas == null || cardDatas.size() == 0) {
                adapter.showNoMoreCards();
                return;
            }
            adapter.appendCards(cardDatas, noMore, label);
            // Posted to the list's queue, so the refresh runs after this method returns and after
            // addNavItem has updated the nav list.
            mRecommendRv.post(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
            // Adds at most one label item after each rebuild of the nav list; see addNavItem.
            addNavItem(label);
            boolean hasData = adapter.getItemCount() > 1;
            if (hasData) {
                mRecommendRv.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        applyAutoPlaySetting();
                    }
                }, 500);
            }
        }
    }

    /**
     * Concatenates the existing and new groups, then folds type-2 groups into the group before
     * them. When the adapter already has groups, the new ones are appended to the list object
     * getCardGroups returned; otherwise a fresh list holds only the new ones. For example, local
     * [A type 1] and new [B type 2, C type 1] give [A with B's cards and page key, C].
     */
    private List<CardGroupData> mergeCardGroups(List<CardGroupData> localDatas, List<CardGroupData> newData) {
        List<CardGroupData> tmp = new ArrayList<>();
        if (localDatas.size() > 0) {
            localDatas.addAll(newData);
            tmp = localDatas;
        } else {
            tmp.addAll(newData);
        }
        tmp = mergeSameTypeGroups(tmp);
        return tmp;
    }

    /**
     * 合并同类型卡片
     */
    private List<CardGroupData> mergeSameTypeGroups(List<CardGroupData> datas) {
        if (datas.size() == 0) {
            return datas;
        }
        // When the first group is type 2 nothing is merged at all, since there is no earlier group
        // to fold it into.
        if (datas.get(0).getType() == 2) {
            return datas;
        } else {
            List<CardGroupData> tmp = new ArrayList<>();
            for (int i = 0; i < datas.size(); i++) {
                if (datas.get(i).getType() == 2) {
                    // tmp is never empty here: the first group is not type 2, so it was added on
                    // the first pass.
                    tmp.get(tmp.size() - 1).getCards().addAll(datas.get(i).getCards());
                    // The merged group takes the page key of the last group folded into it.
                    tmp.get(tmp.size() - 1).setPageKey(datas.get(i).getPageKey());
                } else {
                    tmp.add(datas.get(i));
                }
            }
            return tmp;
        }
    }

    /**
     * One type-0 item per card group, titled with the group name; indexes start at 3, so groups 0,
     * 1 and 2 get indexes 3, 4 and 5.
     */
    private void rebuildNavigation(List<CardGroupData> localDatas) {
        List<NavItem> items = new ArrayList<>();
        for (int i = 0; i < localDatas.size(); i++) {
            NavItem item = new NavItem();
            item.setIndex(i + 3);
            CardGroupData cardGroupData = localDatas.get(i);
            item.setTitle(cardGroupData.getName());
            item.setType(0);

            items.add(item);
        }
        ((NavAdapter) mSubNav.getAdapter()).setItems(items);
    }

    /**
     * Appends one type-1 item with the card label, indexed one past the last item, e.g. last index
     * 7 gives 8. Nothing is added when the list is empty or already ends in a type-1 item, so
     * repeated card pages add a single label item. The item goes into the list returned by
     * getItems and no notify is issued here.
     */
    private void addNavItem(String label) {
        NavAdapter adapter = (NavAdapter) mSubNav.getAdapter();
        List<NavItem> items = adapter.getItems();
        if (items.size() > 0) {
            if (items.get(items.size() - 1).getType() == 1) {
                return;
            }
            NavItem item = new NavItem();
            item.setTitle(label);
            item.setIndex(items.get(items.size() - 1).getIndex() + 1);
            item.setType(1);
            items.add(item);
        }
    }

    public void applyAutoPlaySetting() {
        SharedPreferences prefs = AccountPrefs.getSettingsPrefs(StoreManager.getApplication());
        // A missing "auto_play" key counts as true, so auto-play stays on until the setting is
        // turned off.
        boolean autoPlay = prefs.getBoolean("auto_play", true);
        if (mRecommendRv != null) {
            mRecommendRv.setWantsToPlay(autoPlay);
        }
    }

    /**
     * Calls release(false) as onPause does; does nothing while views are unbound.
     */
    public void pauseAll() {
        if (mRecommendRv != null) {
            mRecommendRv.release(false);
        }
    }

    /**
     * Does nothing while the list is unbound; otherwise the list's adapter must be a
     * RecommendAdapter.
     */
    public void setAdapterAutoPlay(boolean isAutoPlay) {
        if (mRecommendRv != null) {
            ((RecommendAdapter) mRecommendRv.getAdapter()).setAutoPlay(isAutoPlay);
        }
    }

    @Override
    public void showData(RecommendEnvelope data) {
        // The presenter hands over the banner envelope: its banners (title, image, link) make the
        // first page.
        List<Banner> banners = new ArrayList<>();
        // Converts each service-layer banner into the UI Banner type, copying only title, image
        // URL and link.
        for (com.obbedex.store.services.bean.Banner item : data.getBanners()) {
            Banner banner = new Banner();
            banner.setTitle(item.getTitle());
            banner.setImageUrl(item.getImageUrl());
            banner.setUrl(item.getUrl());
            banners.add(banner);
        }
        RecommendFirstPageData page = new RecommendFirstPageData();
        page.setBanners(banners);
        // An empty timeline is set so showFirstPage has a timeline object to read the app list
        // from.
        page.setTimeline(new TimeLineData());
        showFirstPage(page);
    }

    @Override
    public String getScreenTitle() {
        // getString needs the fragment to be attached to a context.
        return getString(R.string.recommend);
    }
}
