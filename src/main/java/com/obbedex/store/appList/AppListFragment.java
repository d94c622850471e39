/*
 * Fragment page that shows one type of app list ("game" unless the arguments say otherwise) in a
 * three-column grid. The presenter load waits until the page is both visible and has a view. A
 * dataLoaded flag stops repeated loads until the view is destroyed. Results arrive in showAppList,
 * which builds a fresh AppListAdapter each time. The grid gives view types 3 and 4 one column
 * each, while all other rows span the full width.
 */
package com.obbedex.store.appList;

import android.os.Bundle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.obbedex.store.StoreManager;
import com.obbedex.store.R;
import com.obbedex.store.applist.AppListContract;
import com.obbedex.store.base.BaseFragment;
import com.obbedex.store.data.AppListData;
import com.obbedex.store.services.bean.Category;

/**
 * 应用/游戏 列表页面
 */

public class AppListFragment extends BaseFragment<AppListContract.Presenter> implements AppListContract.AppListView {

    @BindView(R.id.rv_app_list)
    RecyclerView mAppListRv;

    String type = "game";
    String title;
    Unbinder unbinder;
    SpacingItemDecoration spacingDecoration;
    boolean dataLoaded = false;

    /**
     * A page of AppListManagerFragment: the lists of the given app type ("app" or "game"). The
     * category names the page's tab there; the page itself loads by type.
     */
    public static AppListFragment newInstance(Category category, String type) {
        AppListFragment fragment = new AppListFragment();
        Bundle bundle = new Bundle();
        // Only the type goes into the arguments; the category is not stored.
        bundle.putString("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getString("type", "game");
        }
        // Any type other than "app", including the default "game", gets the game title.
        title = getString("app".equals(type) ? R.string.application : R.string.game);
        // A presenter is only constructed when none is attached yet; the constructed object is not
        // assigned here.
        if (mPresenter == null) {
            new AppListPresenter(type, this, StoreManager.getAppComponent());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_app_list, null);
        unbinder = ButterKnife.bind(this, root);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                AppListAdapter adapter = ((AppListAdapter) mAppListRv.getAdapter());
                // For example, three consecutive items of type 3 fill one row at one span each,
                // while an item of any other type takes all three spans and sits alone on its row.
                if (3 == adapter.getItemViewType(position)
                        || 4 == adapter.getItemViewType(position)) {
                    return 1;
                } else {
                    return 3;
                }
            }
        });
        spacingDecoration = new SpacingItemDecoration();
        mAppListRv.addItemDecoration(spacingDecoration);
        mAppListRv.setLayoutManager(layoutManager);
        // From here the view is known to exist. From setUserVisibleHint the fragment is known to be
        // visible. The load starts from whichever call finds both conditions true.
        loadDataIfNeeded(getUserVisibleHint(), true);
        return root;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // getView() stands for "view created", so a hint that arrives before onCreateView only
            // records visibility. onCreateView later reads it back through getUserVisibleHint().
            loadDataIfNeeded(true, getView() != null);
        }

    }

    /**
     * 只有当前Fragment选中(isVisibleToUser)
     * 并且view已经被创建时才会请求数据
     */
    private void loadDataIfNeeded(boolean isVisibleToUser, boolean hasCreatedView) {
        if (isVisibleToUser && hasCreatedView && !dataLoaded) {
            mPresenter.loadData();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        // Clearing the flag makes the next created view load again once it is visible.
        dataLoaded = false;
    }

    @Override
    public void showAppList(AppListData data) {
        // A new adapter is built for each result: the recommended apps of this type, spaced by
        // the decoration.
        AppListAdapter adapter = new AppListAdapter(type, this, title, null);
        if (data.getRecommendAppList() != null) {
            adapter.setItems(data.getRecommendAppList().getAppList());
        }
        // The flag is set even when no recommended list came back, so an empty result is not
        // reloaded until the view is destroyed.
        dataLoaded = true;
        mAppListRv.setAdapter(adapter);
    }

    @Override
    public String getScreenTitle() {
        return title;
    }
}
