/*
 * Shows a tabbed pager of app lists, one page per category, for the type given by setType, such as
 * "app", "game" or "recommend". In onActivityCreated the presenter's loadRelated(type) is called,
 * and the presenter answers through showDetail or showError. showDetail builds one AppListFragment
 * per category, binds them to the ViewPager and the tab strip, and picks the starting tab. The
 * selected tab is stored in TempStorage under a key built from tag and type, so it can be restored
 * the next time categories arrive.
 */
package com.obbedex.store.applist;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.obbedex.store.R;
import com.obbedex.store.StoreManager;
import com.obbedex.store.appList.AppListFragment;
import com.obbedex.store.appList.AppListPresenter;
import com.obbedex.store.log.FlurryLog;
import com.obbedex.store.services.bean.Category;
import com.obbedex.store.utils.TempStorage;
import com.obbedex.store.widget.Toaster;

import java.util.ArrayList;

public class AppListManagerFragment extends Fragment implements OnTabSelectListener, AppListContract.View<ArrayList<Category>> {
    /**
     * Used as the prefix of the TempStorage key that holds the last selected tab.
     */
    private final String tag = "AppListManagerFragment";
    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;
    private AppListContract.Presenter presenter;
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private AppListPagerAdapter pagerAdapter;
    private ArrayList<Category> categories = new ArrayList<Category>();
    private View emptyView;
    private View leftArrow;
    private View rightArrow;

    public void setType(String t) {
        this.type = t;
    }

    /**
     * Chooses which Flurry call logTab makes and is passed to every page and its presenter. It
     * also ends the tab-position key, so app and game lists remember their tabs separately.
     */
    private String type = null;

    //创建Fragment的View时回调
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.fragment_app_list, null);

        tabLayout = (SlidingTabLayout) view.findViewById(R.id.desktop_sliding_layout);
        viewPager = (ViewPager) view.findViewById(R.id.desktop_pager);
        // The pager stays hidden and the empty view stays shown until showDetail receives
        // categories.
        viewPager.setVisibility(View.GONE);

        emptyView = view.findViewById(R.id.process_dialog_empty_view);
        emptyView.setVisibility(View.VISIBLE);

        leftArrow = view.findViewById(R.id.desktop_tab_left_arrow);
        rightArrow = view.findViewById(R.id.desktop_tab_right_arrow);
        leftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scrolls the tab strip 400 pixels to the left; the right arrow scrolls the same
                // distance to the right.
                tabLayout.smoothScrollBy(-400, 0);
            }
        });
        rightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabLayout.smoothScrollBy(400, 0);
            }
        });

        // 当Tab超出了屏幕的范围的时候，出现箭头
        tabLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // This check runs on every layout pass, so the arrows follow the tab count.
                // INVISIBLE keeps their space, so the strip does not shift when they hide.
                if (isTabOverflowing(tabLayout)) {
                    leftArrow.setVisibility(View.VISIBLE);
                    rightArrow.setVisibility(View.VISIBLE);
                } else {
                    leftArrow.setVisibility(View.INVISIBLE);
                    rightArrow.setVisibility(View.INVISIBLE);
                }
            }
        });
        tabLayout.setOnTabSelectListener(this);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("type", type);
    }

    //当Activity的onCreate()方法返回的时候回调
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // After the fragment is recreated, setType is not called again, so type is read back from
        // the saved state.
        if (savedInstanceState != null) {
            type = savedInstanceState.getString("type");
        }

        // A presenter passed in through setPresenter takes precedence; one is only created here
        // when none was given.
        if (presenter == null) {
            presenter = new AppListPresenter(this);
        }
        presenter.loadRelated(type);
    }

    // 当tab被单击的时候回调
    @Override
    public void onTabSelect(int position) {
        // The key is tag, then "init_tab_position", then type; for "game" it is
        // "AppListManagerFragmentinit_tab_positiongame".
        TempStorage.put(tag + "init_tab_position" + type, (Integer) position);
        logTab(position);
    }

    // 切换Tag的埋点
    private void logTab(int position) {
        // Positions past the category list and null entries log nothing, and so does a type other
        // than the three checked.
        if (position < categories.size()) {
            if (null == categories.get(position)) {
                return;
            }
            String name = categories.get(position).getName();
            if (type.equals("app")) {
                FlurryLog.logAppListView(name);
            } else if (type.equals("game")) {
                FlurryLog.logGameListView(name);
            } else if (type.equals("recommend")) {
                FlurryLog.logRecommendView(name);
            }
        }
    }

    // 当已选中的tab再次被单击的时候回调
    @Override
    public void onTabReselect(int position) {

    }

    public void setPresenter(AppListContract.Presenter presenter) {
        this.presenter = presenter;
    }

    // 获得Tags信息，展示列表
    @Override
    public void showDetail(ArrayList<Category> data) {
        // Null data leaves the pages already shown untouched.
        if (data != null) {
            categories = data;
            // The page list is rebuilt from scratch, and each category's page gets its own
            // presenter.
            fragments.clear();
            for (Category c : categories) {
                AppListFragment appListFragment = AppListFragment.newInstance(c, type);
                appListFragment.setPresenter(new AppListPresenter(type, appListFragment, StoreManager.getAppComponent()));
                fragments.add(appListFragment);
            }
            // The adapter shares the fragments and categories lists with this fragment rather than
            // holding separate lists.
            pagerAdapter = new AppListPagerAdapter(getChildFragmentManager(), fragments, categories);

            // If no view exists yet, the pages are built but not attached.
            if (viewPager != null) {
                viewPager.setAdapter(pagerAdapter);
                viewPager.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                tabLayout.setViewPager(viewPager);

                // 打开热搜页的时候，要定位到ID相同的Tag上
                Integer initCategoryId =  (Integer) TempStorage.get("init_category_id");
                // The category id from the hot search page takes precedence over the saved
                // position. If no category matches, the tab stays at 0 and nothing is logged.
                if (null != initCategoryId) {
                    for (int i = 0; i < categories.size(); i++) {
                        if (categories.get(i).getId() == initCategoryId) {
                            tabLayout.setCurrentTab(i);
                            FlurryLog.logHotSearchAppGroup(categories.get(i).getName());
                            break;
                        }
                    }
                    // 没处理的话，tag就等于0
                } else {
                    // 恢复上次选中的Tag位置
                    Integer initPosition = (Integer) TempStorage.get(tag + "init_tab_position" + type);
                    // Checks the bounds because the category list may have shrunk since the
                    // position was stored. For example, a stored 5 with 3 categories falls back to
                    // logTab(0).
                    if (initPosition != null && initPosition >= 0 && initPosition < categories.size()) {
                        tabLayout.setCurrentTab(initPosition);
                        logTab(initPosition.intValue());
                    } else { // 这句代码用来统计第一次打开的页面
                        logTab(0);
                    }
                }
            }
        }
    }

    /**
     * Counts the tabs as overflowing when the strip is narrower than its first child plus its
     * padding. For example, a strip 720 wide with tabs 700 wide and 16 padding per side gives 720
     * < 732, so it overflows. With no child it returns false.
     */
    private boolean isTabOverflowing(HorizontalScrollView tabLayout) {
        boolean isOverflow = false;
        int tabsWidth = 0;

        View child = tabLayout.getChildAt(0);
        if (null != child) {
            tabsWidth = child.getWidth();
            if (tabLayout.getWidth() < tabsWidth + tabLayout.getPaddingLeft() + tabLayout.getPaddingRight()) {
                isOverflow = true;
            }
        }

        return isOverflow;
    }

    // 刷新列表展示
    @Override
    public void refresh() {
    }

    @Override
    public boolean isLoading() {
        return false;
    }

    // 展示错误信息
    @Override
    public void showError(String msg) {
        // Returns early when the fragment is not attached, because Toaster and getString need a
        // context.
        if (!isAdded() || getContext() == null) {
            return;
        }

        Toaster toaster = new Toaster(getActivity());
        toaster.showMessage(msg);
        // With no categories, the empty view becomes a refresh prompt with its progress bar
        // hidden; otherwise the existing pages stay in view.
        if (categories == null || categories.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            View progressBar = emptyView.findViewById(R.id.process_dialog_load_bar);
            progressBar.setVisibility(View.INVISIBLE);
            TextView tv = (TextView) emptyView.findViewById(R.id.process_dialog_load_text);
            tv.setText(getString(R.string.refresh));
            viewPager.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            viewPager.setVisibility(View.VISIBLE);
        }
    }

    class AppListPagerAdapter extends FragmentStatePagerAdapter {
        private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
        private ArrayList<Category> categories;

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes ViewPager treat every page as gone after a data
            // change, so pages are recreated from the new list.
            return POSITION_NONE;
        }

        //不销毁页面
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Reads the title from the category at the same index. showDetail builds exactly one
            // page per category, so both lists have the same length.
            return categories.get(position).getName();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        public AppListPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments,
                                   ArrayList<Category> categories) {
            super(fm);
            this.fragments = fragments;
            this.categories = categories;
        }
    }
}
