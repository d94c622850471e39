/*
 * Shows three ranking pages in a ViewPager2 tied to a TabLayout, each page a GameRankTabFragment
 * with a fixed rank id. The pager adapter keeps each page fragment it creates, by position, and
 * rank-to-tab lookup and data forwarding use only that record. An offscreen limit of 3 lets all
 * pages be created and kept. A rank can be chosen through updateArguments ("rank_id") or through
 * MainActivity's rankId after the first layout, and both routes post the scroll to the pager.
 * Loaded rank data goes to the tab whose fragment has the same rank id, and tab selection restyles
 * the custom text views.
 */
package com.obbedex.store.recommend.fragment;

import rank.GameRankPresenterImpl;

import app.ranking.GameRankPresenter;
import app.ranking.GameRankView;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.obbedex.store.MainActivity;
import com.obbedex.store.R;
import com.obbedex.store.StoreManager;
import com.obbedex.store.base.BaseMainFragment;
import com.obbedex.store.data.RankGameData;
import com.obbedex.store.recommend.rank.GameRankTabFragment;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

public class MainGameRankFragment extends BaseMainFragment<GameRankPresenter> implements GameRankView {
    /**
     * Stays null when the layout has no pager; every helper checks it before use.
     */
    @Nullable
    private ViewPager2 viewPager;

    @Override
    public String getScreenTitle() {
        return "榜单";
    }

    /**
     * The adapter is captured now, but findPosition runs in the posted task, after pending layout
     * has had a chance to create the page fragments.
     */
    public void selectRank(int rankId) {
        final MainGameRankFragment.RankPagerAdapter adapter = getTabAdapter();
        if (adapter == null || viewPager == null) {
            return;
        }
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                scrollToRank(adapter, rankId);
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A presenter is built only when none exists yet, from this view and the app component.
        if (mPresenter == null) {
            new GameRankPresenterImpl(this, StoreManager.getAppComponent());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        return inflater.inflate(R.layout.fragment_main_game_rank, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Context context = getContext();
        TabLayout tabLayout = view.findViewById(R.id.tab_layout);
        viewPager = view.findViewById(R.id.view_pager);
        if (viewPager != null && context != null) {
            // With exactly three pages, a limit of 3 keeps every page fragment alive, so lookups
            // by position keep finding them.
            viewPager.setOffscreenPageLimit(3);
            viewPager.setAdapter(new MainGameRankFragment.RankPagerAdapter(this));
            // Runs after the first layout pass so the initial rank can find the created pages.
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    applyInitialRank();
                }
            });
        }

        if (tabLayout != null) {
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                private void selectTab(@NonNull TabLayout.Tab tab) {
                    setTabVisible(tab.getPosition(), true);
                }

                @Override
                public void onTabReselected(@NonNull final TabLayout.Tab tab) {
                    if (viewPager == null || tab == null) {
                        return;
                    }
                    viewPager.post(new Runnable() {
                        @Override
                        public void run() {
                            selectTab(tab);
                        }
                    });
                }

                @Override
                public void onTabSelected(@NonNull TabLayout.Tab tab) {
                    updateTabStyle(tab, true);
                    SensorsDataAutoTrackHelper.trackTabLayoutSelected(this, tab);
                }

                @Override
                public void onTabUnselected(@NonNull TabLayout.Tab tab) {
                    updateTabStyle(tab, false);
                }
            });
        }

        if (viewPager != null && tabLayout != null) {
            // Attached after the adapter is set. With no context, each tab is left without a
            // custom view, and updateTabStyle then does nothing for it.
            new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> createTabView(context, tab, position)).attach();
        }
    }

    @Override
    public void updateArguments(@Nullable Bundle bundle) {
        super.updateArguments(bundle);
        if (bundle != null && bundle.containsKey("rank_id")) {
            selectRank(bundle.getInt("rank_id"));
        }
    }

    @Override
    public void onRankItemClicked(RankGameData data, int position, boolean bodyClicked) {
    }

    /**
     * 榜单数据交给榜单id相同的tab页
     */
    @Override
    public void onRankDataLoaded(RankGameData data, int status, boolean isFirstPage) {
        MainGameRankFragment.RankPagerAdapter adapter = getTabAdapter();
        if (adapter == null || data == null) {
            return;
        }
        // findPosition falls back to 0, so data with an unknown or not yet matched rank id goes to
        // the first tab. For example, id 29 goes to position 1 once that page exists.
        GameRankTabFragment fragment = adapter.getTabFragment(adapter.findPosition(data.getRankTypeId()));
        if (fragment != null) {
            fragment.onRankDataLoaded(data, status, isFirstPage);
        }
    }

    @Nullable
    private MainGameRankFragment.RankPagerAdapter getTabAdapter() {
        if (viewPager == null) {
            return null;
        }
        RecyclerView.Adapter adapter = viewPager.getAdapter();
        return adapter instanceof RankPagerAdapter ? (RankPagerAdapter) adapter : null;
    }

    private void scrollToRank(@NonNull MainGameRankFragment.RankPagerAdapter adapter, int rankId) {
        int position = adapter.findPosition(rankId);
        int itemCount = adapter.getItemCount();
        if (position < 0 || position >= itemCount) {
            return;
        }
        // Jumps without animation. An unknown id resolves to position 0, so it shows the first
        // tab.
        viewPager.setCurrentItem(position, false);
    }

    private void applyInitialRank() {
        Context context = getContext();
        if (!(context instanceof MainActivity)) {
            return;
        }
        int rankId = ((MainActivity) context).rankId;
        // -1 means the activity asked for no rank.
        if (rankId != -1) {
            selectRank(rankId);
        }
    }

    /**
     * The labels depend only on position, and any position from 2 on shows the "expect" label.
     */
    private static void createTabView(@Nullable Context context, @NonNull TabLayout.Tab tab, int position) {
        if (context == null) {
            tab.setCustomView(null);
            return;
        }

        TextView tabView = new TextView(context);
        Resources resources = context.getResources();
        if (resources != null) {
            int tabWidth = resources.getDimensionPixelOffset(R.dimen.main_nav_width);
            int tabHeight = resources.getDimensionPixelOffset(R.dimen.rank_category_height);
            tabView.setLayoutParams(new ViewGroup.LayoutParams(tabWidth, tabHeight));
            tabView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.text_larger));
            tabView.setTextColor(ResourcesCompat.getColor(resources, R.color.colorTextDark, null));
        }

        tabView.setGravity(Gravity.CENTER);
        tabView.setBackground(null);

        int labelRes;
        if (position == 0) {
            labelRes = R.string.game_rank_tab_hot;
        } else if (position == 1) {
            labelRes = R.string.game_rank_tab_quality;
        } else {
            labelRes = R.string.game_rank_tab_expect;
        }
        tabView.setText(labelRes);
        tab.setCustomView(tabView);
    }

    private void setTabVisible(int index, boolean visible) {
        // Any exception from reaching the page fragment is printed and swallowed.
        try {
            MainGameRankFragment.RankPagerAdapter adapter = getTabAdapter();
            if (adapter == null) {
                return;
            }
            GameRankTabFragment fragment = adapter.getTabFragment(index);
            if (fragment != null) {
                fragment.setUserVisible(visible);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateTabStyle(@Nullable TabLayout.Tab tab, boolean selected) {
        if (tab == null) {
            return;
        }
        View customView = tab.getCustomView();
        if (!(customView instanceof TextView)) {
            return;
        }
        TextView tabView = (TextView) customView;
        Resources resources = getResources();
        // Selected tabs get the tab background and white text; unselected ones lose the background
        // and go back to dark text.
        if (selected) {
            tabView.setBackgroundResource(R.drawable.rank_tab_item_bg);
            tabView.setTextColor(ResourcesCompat.getColor(resources, R.color.color_white, null));
            return;
        }
        tabView.setBackground(null);
        tabView.setTextColor(ResourcesCompat.getColor(resources, R.color.colorTextDark, null));
    }

    private static class RankPagerAdapter extends FragmentStateAdapter {
        /**
         * Indexed by page position and filled as createFragment runs; an entry is null until its
         * page has been created.
         */
        private final GameRankTabFragment[] tabFragments = new GameRankTabFragment[3];

        public RankPagerAdapter(Fragment fragment) {
            super(fragment);
        }

        @Nullable
        public GameRankTabFragment getTabFragment(int index) {
            if (index < 0 || index >= 3) {
                return null;
            }
            return tabFragments[index];
        }

        /**
         * Linear search over created pages. It returns 0 when no page has the id, including before
         * any page exists.
         */
        public int findPosition(int rankId) {
            for (int i = 0; i < tabFragments.length; i++) {
                GameRankTabFragment fragment = tabFragments[i];
                if (fragment == null || fragment.getRankId() != rankId) {
                    continue;
                }
                return i;
            }
            return 0;
        }

        @Override
        public Fragment createFragment(int position) {
            // Position 0 maps to rank 22, position 1 to rank 29, and any other position to rank 2.
            int rankId;
            if (position == 0) {
                rankId = 22;
            } else if (position == 1) {
                rankId = 29;
            } else {
                rankId = 2;
            }

            GameRankTabFragment fragment = new GameRankTabFragment();
            fragment.setRankId(rankId);
            // Keeps the array write in bounds if the pager asks for a position outside the three
            // pages.
            if (position >= 0 && position < 3) {
                tabFragments[position] = fragment;
            }
            return fragment;
        }

        @Override
        public int getItemCount() {
            return 3;
        }
    }
}
