/*
 * Shows a screen of games, titled from the oversea_game_title string, by handing its lifecycle
 * steps to an AppListFragmentBase delegate. The delegate loads arguments in onCreate, builds the
 * view, initialises it after onViewCreated and releases it after onDestroyView. Argument updates
 * are forwarded the same way.
 */
package com.obbedex.store.oversea;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.obbedex.store.R;
import com.obbedex.store.appList.AllAppPresenter;
import com.obbedex.store.appList.AppListFragmentBase;
import com.obbedex.store.base.BaseFragment;

import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.android.FragmentEvent;

public class OverseaGamesFragment extends BaseFragment<AllAppPresenter> {
    /**
     * The delegate gets this fragment and, through these overrides, the fragment's own RxLifecycle
     * transformers, so any stream it binds ends with this fragment's lifecycle.
     */
    AppListFragmentBase delegate = new AppListFragmentBase(this) {
        @Override
        public LifecycleTransformer bindToLifecycle() {
            return OverseaGamesFragment.this.bindToLifecycle();
        }

        @Override
        public LifecycleTransformer bindUntilEvent(FragmentEvent lifecycleEvent) {
            return OverseaGamesFragment.this.bindUntilEvent(lifecycleEvent);
        }
    };

    @Override
    public String getScreenTitle() {
        return getResources().getString(R.string.oversea_game_title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        delegate.loadArguments();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return delegate.createView(layoutInflater, viewGroup, bundle);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        delegate.releaseView();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle bundle) {
        super.onViewCreated(view, bundle);
        delegate.initView(view);
    }

    @Override
    public void updateArguments(Bundle bundle) {
        super.updateArguments(bundle);
        delegate.updateArguments(bundle);
    }
}
