package com.obbedex.store.appList;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.obbedex.store.App;
import com.obbedex.store.R;
import com.obbedex.store.base.BaseFragment;
import com.obbedex.store.data.AppListData;
import com.obbedex.store.track.ExposureTracker;

/**
 * 应用/游戏 列表页面
 */

public class AppListFragment extends BaseFragment<AppListContract.Presenter> implements AppListContract.AppListView {

    @BindView(R.id.rv_app_list)
    RecyclerView mAppListRv;

    String type = "game";
    String title;
    Unbinder unbinder;
    AppListAdapter.SpacingDecoration spacingDecoration;
    boolean dataLoaded = false;

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        Bundle bundle = l();
        if (bundle != null) {
            // Type stays "game" when there are no arguments or no "type" key.
            type = bundle.getString("type", "game");
        }
        title = getString("app".equals(type) ? R.string.application : R.string.game);
        // A presenter is created only when none exists yet.
        if (presenter == null) {
            new AppListPresenter(type, this, App.getAppRepository());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_app_list, null);
        unbinder = ButterKnife.bind(this, root);
        GridLayoutManager layoutManager = new GridLayoutManager(n(), 3);
        // Rank titles (type 3) and rank apps (type 4) take one of three columns, so the three
        // lists sit side by side. All other rows span the full width. The adapter is read at call
        // time.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                AppListAdapter adapter = ((AppListAdapter) mAppListRv.getAdapter());
                if (3 == adapter.getItemViewType(position)
                        || 4 == adapter.getItemViewType(position)) {
                    return 1;
                } else {
                    return 3;
                }
            }
        });
        spacingDecoration = new AppListAdapter.SpacingDecoration();
        mAppListRv.addItemDecoration(spacingDecoration);
        mAppListRv.setLayoutManager(layoutManager);
        // From here the view is known to exist. From e the fragment is known to be visible. The
        // load starts from whichever call finds both conditions true.
        loadDataIfNeeded(z(), true);
        return root;
    }

    @Override
    public void e(boolean isVisibleToUser) {
        super.e(isVisibleToUser);
        if (isVisibleToUser) {
            loadDataIfNeeded(true, A() != null);
        }

    }

    /**
     * 只有当前Fragment选中(isVisibleToUser)
     * 并且view已经被创建时才会请求数据
     */
    private void loadDataIfNeeded(boolean isVisibleToUser, boolean hasCreatedView) {
        // dataLoaded turns true only in showAppList, so calls made before data arrives may request
        // again.
        if (isVisibleToUser && hasCreatedView && !dataLoaded) {
            presenter.loadData();
        }
    }

    @Override
    public void i() {
        super.i();
        // unbind throws if this runs a second time.
        unbinder.unbind();
    }

    @Override
    public void showAppList(AppListData data) {
        // A new adapter is built for each result. Its margins come from the decoration, so the
        // recommend list lines up with the grid edges.
        AppListAdapter adapter = new AppListAdapter(this, type, data, spacingDecoration.getEdgeSpacing(), spacingDecoration.getGapSpacing());
        dataLoaded = true;
        mAppListRv.setAdapter(adapter);
        ExposureTracker.trackExposure(mAppListRv, adapter, p());
    }

    @Override
    public String getTitle() {
        return title;
    }
}
