/*
 * A thin fragment that forwards each lifecycle step to an AppListFragmentBase. Arguments are
 * loaded in onCreate, and the view is built in onCreateView and initialised in onViewCreated. The
 * view is released after onDestroyView, and argument updates are passed on after the superclass
 * has handled them. The screen title also comes from the base.
 */
package com.obbedex.store.appList;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obbedex.store.base.BaseMainFragment;

import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.android.FragmentEvent;

public class AllAppFragment extends BaseMainFragment<BasePresenter> {
    /**
     * The anonymous subclass answers bindToLifecycle and bindUntilEvent with this fragment's own
     * transformers, so streams started by the base end with this fragment's lifecycle events.
     */
    AppListFragmentBase fragmentBase = new AppListFragmentBase(this) {
        @Override
        public LifecycleTransformer bindToLifecycle() {
            return AllAppFragment.this.bindToLifecycle();
        }

        @Override
        public LifecycleTransformer bindUntilEvent(FragmentEvent event) {
            return AllAppFragment.this.bindUntilEvent(event);
        }
    };

    @Override
    public String getScreenTitle() {
        return fragmentBase.getTitle();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentBase.loadArguments();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return fragmentBase.createView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        fragmentBase.releaseView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        fragmentBase.initView(view);
    }

    @Override
    public void updateArguments(Bundle arguments) {
        super.updateArguments(arguments);
        fragmentBase.updateArguments(arguments);
    }

}
