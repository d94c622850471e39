/*
 * Builds a list whose first row is an AppListHolder fed the apps list, with one SubjectHolder row
 * per subject after it. Each SubjectHolder shows the subject name and a three-column grid of its
 * apps through its own AppAdapter and AppHolders, which read the holder's current subject
 * directly. Tapping a title or the all link opens that subject and sends a tracker event. Tapping
 * an app's icon or name opens its detail page, as does its button unless the app has an extra
 * action. AppHolders also report tracking data for their app.
 */
package com.obbedex.store.recommend;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obbedex.store.App;
import com.obbedex.store.R;
import com.obbedex.store.action.ActionClickListener;
import com.obbedex.store.base.AppNavigator;
import com.obbedex.store.base.ButtonClickListener;
import com.obbedex.store.data.AppData;
import com.obbedex.store.data.Subject;
import com.obbedex.store.track.ExposureTracker;
import com.obbedex.store.track.Trackable2;
import com.obbedex.store.track.Tracker;
import com.obbedex.store.util.ActivityUtils;
import com.obbedex.store.util.AppViewBinder;
import com.obbedex.store.view.AppButton;

import java.util.HashMap;
import java.util.List;

public class SubjectHomeAdapter extends RecyclerView.a_2<RecyclerView.x> {
    private List<Subject> subjects;
    private List<AppData> apps;
    /**
     * Shared by all holders; it must be non-null before a SubjectHolder is built, since the
     * SubjectHolder constructor calls fragment.p().
     */
    android.support.v4.app.i fragment;

    @Override
    public RecyclerView.x a(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == 1) {
            return new AppListHolder(inflater, parent, fragment);
        }
        return new SubjectHolder(inflater, parent);
    }

    @Override
    public void a(RecyclerView.x holder, int position) {
        if (holder instanceof SubjectHolder) {
            ((SubjectHolder) holder).bind(subjects.get(position - 1), position - 1);
        } else if (holder instanceof AppListHolder) {
            ((AppListHolder) holder).a(apps);
        }
    }

    @Override
    public int a() {
        return subjects == null ? 1 : subjects.size() + 1;
    }

    @Override
    public int a(int position) {
        return position == 0 ? 1 : 2;
    }

    public class SubjectHolder extends RecyclerView.x implements View.OnClickListener {
        LayoutInflater inflater;
        @BindView(R.id.tv_title)
        TextView mTitleTv;
        @BindView(R.id.tv_all)
        TextView mAllTv;
        @BindView(R.id.rv_app_list)
        RecyclerView mAppRv;

        Subject subject;
        int position;

        /**
         * The grid, its adapter, the bottom-margin decoration and exposure tracking are set up
         * once per holder here, not per bind, so a recycled holder keeps them.
         */
        public SubjectHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.item_subject_home, parent, false));
            this.inflater = inflater;
            ButterKnife.a(this, a);

            mTitleTv.setOnClickListener(this);
            mAllTv.setOnClickListener(this);
            mAppRv.setLayoutManager(new GridLayoutManager(a.getContext(), 3));
            AppAdapter appAdapter = new AppAdapter();
            mAppRv.setAdapter(appAdapter);
            mAppRv.a(new MarginDecoration());
            ExposureTracker.attach(mAppRv, appAdapter, fragment.p());
        }

        /**
         * Nothing is copied into the nested adapter; it reads this.subject on each call, so the
         * field must be set before the adapter is touched.
         */
        public void bind(Subject subject, int position) {
            this.subject = subject;
            this.position = position;

            mTitleTv.setText(this.subject.getTopicName());
            mAppRv.getAdapter().d();
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_all:
                case R.id.tv_title:
                    AppNavigator.openSubject(ActivityUtils.findActivity(v.getContext()),
                            subject.getTopicId(), subject.getTopicName(), null);
                    Tracker.onEvent("点击更多专题"
                            , com.google.common.collect.g.a("专题名字", subject.getTopicName(),
                                    "位置", Integer.toString(position + 1)));
                    break;
            }
        }

        /**
         * Adds the same bottom spacing below every app cell; the dimension is read once per
         * decoration.
         */
        class MarginDecoration extends RecyclerView.h {
            public MarginDecoration() {
            }

            int bottomMargin = App.getInstance()
                    .getResources()
                    .getDimensionPixelSize(R.dimen.margin_subject_home_app);

            @Override
            public void a(Rect outRect, View view, RecyclerView parent, RecyclerView.u state) {
                outRect.bottom = bottomMargin;
            }
        }

        /**
         * Holds no list of its own: it reads the enclosing holder's subject and shows nothing
         * while the subject or its app list is null.
         */
        public class AppAdapter extends RecyclerView.a_2<AppHolder> {

            @Override
            public AppHolder a(ViewGroup parent, int viewType) {
                return createAppHolder(parent, viewType);
            }

            @Override
            public void a(AppHolder holder, int position) {
                bindAppHolder(holder, position);
            }

            public AppHolder createAppHolder(ViewGroup parent, int viewType) {
                return new AppHolder(inflater, parent);
            }

            public void bindAppHolder(AppHolder holder, int position) {
                holder.bind(subject.getAppList().get(position), position);
            }

            @Override
            public int a() {
                return subject == null || subject.getAppList() == null ? 0 : subject.getAppList().size();
            }
        }

        /**
         * One app cell, which reports its app, a fixed module label, a 1-based position and the
         * subject name for tracking.
         */
        public class AppHolder extends RecyclerView.x implements Trackable2 {

            @BindView(R.id.iv_icon)
            ImageView mIconIv;
            @BindView(R.id.tv_name)
            TextView mNameTv;
            @BindView(R.id.app_btn)
            AppButton mAppButton;

            AppData app;
            int position;
            ActionClickListener appClickListener = null;

            /**
             * Runs the base handling first, then opens the app's detail page with the module label
             * and a source taken from Tracker.sourceOf.
             */
            ButtonClickListener clickListener = new ButtonClickListener(this) {
                @Override
                public void handleClick(View v) {
                    super.handleClick(v);
                    AppNavigator.openAppDetail(v.getContext(), app, "推荐专题", Tracker.sourceOf(AppHolder.this));
                }
            };

            AppHolder(LayoutInflater inflater, ViewGroup parent) {
                super(inflater.inflate(R.layout.item_subject_home_app, parent, false));
                ButterKnife.a(this, a);

                mIconIv.setOnClickListener(clickListener);
                mNameTv.setOnClickListener(clickListener);
                mAppButton.setOnClickListener(clickListener);
                clickListener.attachTo(a);
            }

            /**
             * Because holders are recycled, the button's listener is chosen again on every bind.
             * An app with an extra action gets the ActionClickListener, created once per holder
             * around clickListener; any other app gets clickListener itself.
             */
            void bind(AppData app, int position) {
                this.app = app;
                this.position = position;
                AppViewBinder.loadIcon(fragment, this.app, mIconIv);
                mNameTv.setText(this.app.getName());
                mAppButton.setAppData(this.app);
                // Exposure is tracked with the subject name, so the enclosing subject must be set
                // when bind runs.
                Tracker.trackExposure(a, this, subject.getTopicName());

                if (this.app.hasExtraAction()) {
                    if (appClickListener == null) {
                        appClickListener = new ActionClickListener(clickListener, fragment.r());
                    }
                    mAppButton.setOnClickListener(appClickListener);
                } else {
                    mAppButton.setOnClickListener(clickListener);
                }
            }


            @Override
            public AppData getTrackApp() {
                return app;
            }

            @Override
            public String getModuleName() {
                return "推荐专题";
            }

            @Override
            public int getListPosition() {
                return position + 1;
            }

            @Override
            public HashMap<String, String> getTrackParams() {
                HashMap<String, String> params = new HashMap<>(3);
                params.put("专题名字", subject.getTopicName());
                return params;
            }
        }
    }
}
