/*
 * Shows one topic's page in a RecyclerView whose vlayout DelegateAdapter stacks four sections: a
 * banner, a two-column app grid, a footer list of the topic's apps, and a list of recommended
 * topics. onCreate reads the topic id, name and extra tracking properties from the arguments, then
 * builds the presenter with this fragment as its view before onCreateView calls mPresenter.
 * onCreateView asks for the topic and the topic list. The results come back through showSubject
 * and showSubjectList, which feed the adapters.
 */
package com.obbedex.store.subject;

import com.obbedex.store.R;
import com.obbedex.store.StoreManager;

import subject.SubjectAppAdapter;
import subject.SubjectBannerAdapter;
import subject.SubjectListAdapter;
import subjectpage.SubjectPresenter;
import subjectpage.SubjectPresenterImpl;
import subjectpage.SubjectView;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.alibaba.android.vlayout.layout.GridLayoutHelper;
import com.obbedex.store.base.BaseFloatFragment;
import com.obbedex.store.data.Subject;
import com.obbedex.store.view.FooterAdapter;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SubjectFragment extends BaseFloatFragment<SubjectPresenter> implements SubjectView {

    /**
     * A value of 0 means no topic has been chosen yet, and showSubjectList then adopts the first
     * recommended topic. applySubject skips the banner, grid and footer for any subject whose id
     * differs from this one.
     */
    int subjectId = 0;
    String subjectName;
    RecyclerView recyclerView;
    SubjectBannerAdapter bannerAdapter;
    SubjectAppAdapter gridAdapter;
    FooterAdapter footerAdapter;
    SubjectListAdapter listAdapter;

    @Override
    public String getScreenTitle() {
        return "专题";
    }

    /**
     * Filled from the "source_extras" argument and merged into every set of tracking properties.
     */
    HashMap sourceExtras;

    /**
     * Starts from the base class properties and adds the topic name under a key taken from a
     * string resource. It then merges in all source extras, so an extra with the same key replaces
     * the name.
     */
    @Override
    public Map getTrackProperties() {
        Map properties = super.getTrackProperties();
        if (subjectName != null) {
            if (properties == null) {
                properties = new HashMap();
            }
            properties.put(getString(R.string.track_property_subject_name), subjectName);
        }
        if (sourceExtras!=null && sourceExtras.size()>0){
            properties.putAll(sourceExtras);
        }
        return properties;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // The cast assumes the serializable argument is a HashMap.
            sourceExtras = (HashMap) args.getSerializable("source_extras");
            subjectId = args.getInt("subject_id");
            subjectName = args.getString("subject_name");
        }
        new SubjectPresenterImpl(StoreManager.getAppComponent(), this);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_subject, container, false);
        recyclerView = view.findViewById(R.id.recycler);
        initRecyclerView();
        // Requests page 0 of the current topic with the flag false, then requests the list of
        // recommended topics.
        mPresenter.loadSubject(subjectId, 0, false);
        mPresenter.getSubjectList();
        // Swallow clicks on the root view
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        return view;
    }

    /**
     * The order in which adapters are added is the order of the sections on screen: banner, grid,
     * footer, list. The list section stays hidden through setLoading until showSubjectList runs.
     */
    private void initRecyclerView() {

        VirtualLayoutManager layoutManager = new VirtualLayoutManager(getContext());
        final DelegateAdapter adapter = new DelegateAdapter(layoutManager);
        List adapters = new ArrayList<>(4);
        bannerAdapter = new SubjectBannerAdapter(this);
        adapters.add(bannerAdapter);
        final Resources resources = getResources();
        final int spacing = resources.getDimensionPixelSize(R.dimen.v_padding);
        // Two columns with spacing as the gap between them.
        final GridLayoutHelper helper = new GridLayoutHelper(2, -1, spacing);
        gridAdapter = new SubjectAppAdapter(this, helper);
        // The width is unknown until layout runs, so the listener returns on each pass until the
        // width is positive and then removes itself, running its sizing only once.
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (recyclerView == null || recyclerView.getWidth() <= 0) {
                    return;
                }
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int width = recyclerView.getWidth() - recyclerView.getPaddingLeft() - recyclerView.getPaddingRight();
                int wp = resources.getDimensionPixelSize(R.dimen.subject_banner_width_prop);
                // Centres the two grid columns. For example, width 1000, wp 450 and spacing 20
                // give left = (1000 - 900 - 20) / 2 = 40, so the banner width is 1000 - 80 = 920.
                int left = (width - (wp * 2) - spacing) / 2;
                helper.setMargin(left, spacing, left, 0);
                bannerAdapter.setWidth(width - left * 2);
            }
        });
        adapters.add(gridAdapter);
        // An anonymous subclass with an empty body.
        footerAdapter = new FooterAdapter(){

        };
        adapters.add(footerAdapter);
        listAdapter = new SubjectListAdapter(mPresenter, this);
        adapters.add(listAdapter);
        adapter.setAdapters(adapters);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        setLoading();
    }

    /**
     * Refreshes only row 0 of the banner, redraws the whole grid, and hands the app list to the
     * footer with loading turned off. The recommended list is refreshed whether or not the ids
     * match.
     */
    private void applySubject(Subject subject, boolean showSnack) {
        // A response for a topic that is no longer current leaves the banner, grid and footer
        // unchanged.
        if (subjectId == subject.getTopicId()) {
            bannerAdapter.setSubject(subject);
            bannerAdapter.notifyItemChanged(0);

            gridAdapter.setSubject(subject);
            gridAdapter.notifyDataSetChanged();

            footerAdapter.setLoading(false);
            footerAdapter.setItems(subject.getAppList(), true);
        }
        showSubjectList(subject.getRecommendTopics());
    }

        /**
         * A static entry point that the scroll listener uses to apply the subject on the outer
         * fragment.
         */
        static void refreshAfterScroll(SubjectFragment fragment, Subject subject, boolean showSnack) {
            fragment.applySubject(subject, showSnack);
        }

    /**
     * When the list is scrolled past the top, it first smooth-scrolls to position 0 and applies
     * the subject only once scrolling goes idle. The listener removes itself so it fires once. If
     * RecyclerView.NO_POSITION (-1) is returned or the position is 0, the subject is applied at
     * once.
     */
    private void scrollThenApply(final Subject subject, final boolean showSnack) {
        VirtualLayoutManager layoutManager = (VirtualLayoutManager) recyclerView.getLayoutManager();
        int pos = layoutManager.findFirstCompletelyVisibleItemPosition();

        if (pos > 0) {
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        recyclerView.removeOnScrollListener(this);
                        refreshAfterScroll(SubjectFragment.this, subject, showSnack);
                    }
                }
            });
            recyclerView.smoothScrollToPosition(0);
        } else {
            applySubject(subject, showSnack);
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    public void setLoading() {
        listAdapter.setVisible(false);
    }

    @Override
    public void showSubject(Subject subject, boolean showSnack, boolean needScroll) {
        if (needScroll) {
            scrollThenApply(subject, showSnack);
        } else {
            applySubject(subject, showSnack);
        }
    }

    /**
     * Shows the list section and refreshes its first item. If no topic is current, the first entry
     * becomes current and is loaded, e.g. a first topic with id 7 sets subjectId to 7. Later
     * deliveries of the list do not reload it.
     */
    public void showSubjectList(List<Subject> list) {
        listAdapter.setVisible(true);
        listAdapter.setSubjects(list);
        listAdapter.notifyItemChanged(0);
        if (subjectId == 0 && list != null && list.size() > 0) {
            subjectId = list.get(0).getTopicId();
            mPresenter.loadSubject(subjectId, 0, false);
        }
    }

    /**
     * Switches the page to another topic and updates subjectName so later tracking properties
     * carry the new name. The load passes true where the first load passes false.
     */
    public void openSubject(Subject subject) {
        subjectId = subject.getTopicId();
        subjectName = subject.getTopicName();
        mPresenter.loadSubject(subjectId, 0, true);
    }
}
