/*
 * Adapter for one optional row holding a horizontally scrolling list of other subjects under a
 * single titled tab. The row exists only while visible is true. setSubjects stores the list and
 * flags that the scroll arrows need recomputing. Each bind notifies the nested SubjectAdapter,
 * which reads the outer subjects list. Clicking an item opens that subject in the fragment and
 * records two click-tracking events.
 */
package subject;

import android.graphics.Rect;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.google.common.collect.ImmutableMap;
import com.obbedex.store.R;
import com.obbedex.store.data.Subject;
import com.obbedex.store.subject.SubjectFragment;

import subjectpage.SubjectPresenter;
import com.obbedex.store.util.ImageLoadUtil;
import com.obbedex.store.view.ScrollClickListener;
import com.obbedex.store.view.ScrollArrowListener;
import com.obbedex.store.view.CommonTabLayout;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.List;

import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import app.install.track.InstallTracker;
import app.install.track.SensorTrackHelper;

public class SubjectListAdapter extends DelegateAdapter.Adapter {
    SubjectPresenter presenter;
    /**
     * Controls getItemCount; setVisible does not notify, so the caller must refresh the adapter.
     */
    boolean visible = false;
    SubjectFragment fragment;
    List subjects;
    /**
     * Set by setSubjects and cleared on the next bind, so the arrows are recomputed once per new
     * list.
     */
    boolean needsRefresh = false;

    public SubjectListAdapter(SubjectPresenter presenter, SubjectFragment fragment) {
        this.presenter = presenter;
        this.fragment = fragment;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        LinearLayoutHelper helper = new LinearLayoutHelper();
        return helper;
    }

    @Override
    public TabHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TabHolder(LayoutInflater.from(parent.getContext()), parent);
    }

    public void bindHolder(TabHolder holder, int position) {
        holder.refresh();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((TabHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return visible ? 1 : 0;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setSubjects(List subjects) {
        this.subjects = subjects;
        needsRefresh = true;
    }

    class TabHolder extends RecyclerView.ViewHolder {
        CommonTabLayout tabLayout;
        RecyclerView recyclerView;
        ImageView prevButton;
        ImageView nextButton;
        ScrollArrowListener scrollListener;

        TabHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.item_subject_list, parent, false));
            tabLayout = itemView.findViewById(R.id.subject_list_tab);
            recyclerView = itemView.findViewById(R.id.subject_list_recycler);
            prevButton = itemView.findViewById(R.id.subject_list_prev);
            nextButton = itemView.findViewById(R.id.subject_list_next);

            // A single fixed tab title; the tab layout is not tied to the subjects.
            tabLayout.appendTab(tabLayout.createTab().setTitle(R.string.subject_more_title));

            LinearLayoutManager layoutManager = new LinearLayoutManager(parent.getContext(),
                    LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(layoutManager);
            // The nested adapter is an inner class, so it reads subjects from this outer adapter
            // on every bind.
            recyclerView.setAdapter(new SubjectAdapter());

            int offset = parent.getResources().getDimensionPixelSize(R.dimen.subject_list_offset);
            SpaceItemDecoration decoration = new SpaceItemDecoration(offset);
            recyclerView.addItemDecoration(decoration);

            // Shows or hides the prev and next arrows as the horizontal list scrolls.
            scrollListener = new ScrollArrowListener(layoutManager, prevButton, nextButton);
            recyclerView.addOnScrollListener(scrollListener);

            ScrollClickListener listener = new ScrollClickListener(recyclerView, prevButton, nextButton);
            prevButton.setOnClickListener(listener);
            nextButton.setOnClickListener(listener);
        }

        void refresh() {
            // Always refreshes the nested list, since the subjects field may have been replaced
            // without any notification.
            recyclerView.getAdapter().notifyDataSetChanged();
            if (needsRefresh) {
                // Cleared before posting, so rebinding the same data does not queue more arrow
                // updates.
                needsRefresh = false;
                // update the arrows once the new items are laid out
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollListener.updateArrows();
                    }
                });
            }
        }
    }

    static class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        int offset;

        SpaceItemDecoration(int offset) {
            this.offset = offset;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // The gap goes only between items: position 0 gets no left offset, and position 1
            // onward gets offset pixels on the left.
            if (parent.getChildAdapterPosition(view) != 0) {
                outRect.left = offset;
            }
        }
    }

    class SubjectAdapter extends RecyclerView.Adapter {
        @Override
        public SubjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SubjectHolder(LayoutInflater.from(parent.getContext()), parent);
        }

        public void bindHolder(SubjectHolder holder, int position) {
            // The raw list is cast to Subject, so every entry must be a Subject.
            holder.bind((Subject) subjects.get(position), position);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((SubjectHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            // An unset list shows nothing instead of failing.
            return subjects == null ? 0 : subjects.size();
        }
    }

    class SubjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView image;
        TextView text;
        Subject subject;
        int position;

        SubjectHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.item_more_subject, parent, false));
            itemView.setOnClickListener(this);
            image = itemView.findViewById(R.id.subject_item_image);
            text = itemView.findViewById(2131363031);
        }

        void bind(Subject subject, int position) {
            this.subject = subject;
            this.position = position;

            String title = subject.getTopicName();
            // A missing topic name shows as empty text.
            if (title == null) {
                title = "";
            }

            text.setText(title);

            String imageUrl = subject.getShortImage();
            // Prefers the short image and falls back to the full subject image when the short one
            // is null or empty.
            if (TextUtils.isEmpty(imageUrl)) {
                imageUrl = subject.getImage();
            }

            ImageLoadUtil.loadImageForFragment(fragment, imageUrl, image);
        }

        @Override
        public void onClick(View v) {
            // Navigation happens first, then the click is recorded.
            fragment.openSubject(subject);

            // Position is reported one-based, so the first card sends 1. A null topic name is sent
            // as empty text because Guava's ImmutableMap rejects null values.
            InstallTracker.sendEvent("点击专题列表", ImmutableMap.of("专题名字",
                    subject.getTopicName() == null ? "" : subject.getTopicName()
                    , "位置", "" + (position + 1)));
            // Also records the click as a resource click on the subject list, with the name and
            // one-based position.
            SensorTrackHelper.trackResourceClickWithProps(SensorTrackHelper.buildPairPropJson(
                    "name", subject.getTopicName(), "position", position + 1), "专题列表");
            // Reports the clicked view to the Sensors auto-track helper.
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }
}
