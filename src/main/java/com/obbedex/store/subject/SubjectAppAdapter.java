/*
 * Lists the apps of one subject inside a vlayout DelegateAdapter, using the layout helper passed
 * to the constructor. Each AppData's own view type selects either a large row with an image or a
 * small row with an icon. Both kinds share SubjectAppHolder for the name, score, description, app
 * button, click handling and tracking. Clicks open the app under the module name "专题", and
 * tracking reports the subject's topic name with each row.
 */
package com.obbedex.store.subject;

import android.support.v4.app.i;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.a.k;
import com.obbedex.store.R;
import com.obbedex.store.action.ActionClickListener;
import com.obbedex.store.base.AppNavigator;
import com.obbedex.store.base.ButtonClickListener;
import com.obbedex.store.data.AppData;
import com.obbedex.store.data.Subject;
import com.obbedex.store.track.Trackable2;
import com.obbedex.store.track.Tracker;
import com.obbedex.store.util.AppViewBinder;
import com.obbedex.store.util.ImageLoader;
import com.obbedex.store.view.AppButton;

import java.util.HashMap;

public class SubjectAppAdapter extends DelegateAdapter.Adapter {

    i fragment;
    k layoutHelper;
    Subject subject;

    /**
     * These are compile-time constants, which lets createHolder use them as case labels.
     */
    private final int typeSmall = 1, typeLarge = 2;

    public SubjectAppAdapter(i fragment, k layoutHelper) {
        this.fragment = fragment;
        this.layoutHelper = layoutHelper;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return layoutHelper;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((SubjectAppHolder) holder, position);
    }

    /**
     * This is only asked for positions below getItemCount, which is 0 without a subject or app
     * list, so the list is non-null here. Elements must be AppData, or the cast throws.
     */
    @Override
    public int getItemViewType(int position) {
        AppData data = (AppData) subject.getAppList().get(position);
        return data.getViewType();
    }

    @Override
    public int getItemCount() {
        return subject == null || subject.getAppList() == null ? 0 : subject.getAppList().size();
    }

    public SubjectAppHolder createHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Type 2 gives a large row; 1 and any other value fall back to the small row.
        switch (viewType) {
            case typeLarge:
                return new SubjectAppHolderLarge(inflater, parent);
            case typeSmall:
            default:
                return new SubjectAppHolderSmall(inflater, parent);
        }
    }

    public void bindHolder(SubjectAppHolder holder, int position) {
        AppData appData = (AppData) subject.getAppList().get(position);
        holder.bind(appData, position);
    }

    /**
     * No change notification is sent, so the caller must refresh the adapter for the new list to
     * show.
     */
    public void setSubject(Subject subject) {
        this.subject = subject;
    }

    /**
     * Base row that binds the shared fields, opens the app on click and exposes tracking data;
     * position is the index in the subject's app list.
     */
    class SubjectAppHolder extends RecyclerView.ViewHolder implements Trackable2 {

        @BindView(R.id.tv_name)
        TextView mNameTv;
        @BindView(R.id.tv_score)
        TextView mScoreTv;
        @BindView(R.id.tv_desc)
        TextView mDescTv;
        @BindView(R.id.app_btn)
        AppButton mAppButton;

        AppData app;
        int position;
        ActionClickListener downloadListener = null;

        /**
         * Initialized right after super(view) and before the rest of the constructor body, so the
         * constructor can attach it.
         */
        ButtonClickListener clickListener = new ButtonClickListener(this) {
            @Override
            public void onViewClick(View v) {
                super.onViewClick(v);
                AppNavigator.openApp(v.getContext(), app, "专题", Tracker.buildParams(SubjectAppHolder.this));
            }
        };

        public SubjectAppHolder(View view) {
            super(view);
            // ButterKnife binds by the holder's runtime class, so a subclass's own image field is
            // already set when its constructor continues after super(). That holds only because
            // those subclass fields have no initializer that would reset them.
            ButterKnife.bind(this, view);
            mNameTv.setOnClickListener(clickListener);
            mAppButton.setOnClickListener(clickListener);
            clickListener.attachView(view);
        }

        void bind(AppData app, int position) {
            this.app = app;
            this.position = position;

            mNameTv.setText(this.app.getName());
            AppViewBinder.bindScore(this.app, mScoreTv);
            mDescTv.setText(this.app.getDescription());
            mAppButton.setAppData(this.app);
            Tracker.trackSubjectView(itemView, this, subject.getTopicName());
            // The download listener is made once per holder and reused. The else branch restores
            // the plain listener when a recycled holder moves to an app without an action.
            if (this.app.hasAction()) {
                if (downloadListener == null) {
                    downloadListener =
                            new ActionClickListener(clickListener,
                                    fragment.r());
                }
                mAppButton.setOnClickListener(downloadListener);
            } else {
                mAppButton.setOnClickListener(clickListener);
            }
        }

        @Override
        public AppData getTrackApp() {
            return app;
        }

        @Override
        public int getListPosition() {
            // One-based list position: the first app reports 1.
            return position + 1;
        }

        @Override
        public HashMap<String, String> getTrackParams() {
            // Only the topic name is put, and it is read from the adapter's current subject rather
            // than stored per row.
            HashMap<String, String> params = new HashMap<>(3);
            params.put("专题名字", subject.getTopicName());
            return params;
        }

        @Override
        public String getModuleName() {
            return "专题";
        }
    }

    class SubjectAppHolderSmall extends SubjectAppHolder {

        @BindView(R.id.iv_icon)
        ImageView mIconIv;

        public SubjectAppHolderSmall(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.item_subject_app_small, parent, false));
            // The icon opens the app too, like the name and the button.
            mIconIv.setOnClickListener(clickListener);
        }

        @Override
        void bind(AppData app, int position) {
            super.bind(app, position);
            AppViewBinder.loadIcon(fragment, app, mIconIv);
        }
    }

    class SubjectAppHolderLarge extends SubjectAppHolder {

        @BindView(R.id.iv_image)
        ImageView mImageIv;

        public SubjectAppHolderLarge(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.item_subject_app_large, parent, false));
            mImageIv.setOnClickListener(clickListener);
        }

        @Override
        void bind(AppData app, int position) {
            super.bind(app, position);
            // Large rows show the app's image URL instead of an icon.
            ImageLoader.load(fragment, app.getImageUrl(), mImageIv);
        }
    }
}
