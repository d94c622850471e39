/*
 * Supplies one vlayout section that shows a horizontal, arrow-scrolled strip of subjects. The
 * section has a single row while showLoading is true and none otherwise. That row's holder
 * inflates a tab, an inner RecyclerView backed by MoreSubjectAdapter, and previous/next arrows.
 * updateSubjects only stores the list and raises hasPendingUpdate; the strip changes when
 * bindHolder next runs refresh. Refresh reloads the inner adapter and, if flagged, updates the
 * arrows after layout. Tapping an item opens it through the fragment and records a tracking event
 * with its 1-based position.
 */
package com.obbedex.store.subject;

import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.a.g;
import com.obbedex.store.R;
import com.obbedex.store.data.Subject;
import com.obbedex.store.track.Tracker;
import com.obbedex.store.util.ImageLoader;
import com.obbedex.store.view.ArrowClickListener;
import com.obbedex.store.view.ArrowScrollController;
import com.obbedex.store.view.CommonTabLayout;

import java.util.List;

public class SubjectListAdapter extends DelegateAdapter.Adapter {

  /**
   * Used to load item images and to open a tapped subject.
   */
  SubjectFragment fragment;

  SubjectContract.SubjectPresenter presenter;

  /**
   * Shared by the outer adapter and MoreSubjectAdapter. Null means the strip has no items.
   */
  List<Subject> subjects;

  /**
   * The only input to getItemCount, so the subject list never sets the row count.
   */
  boolean showLoading = false;

  /**
   * Set by updateSubjects and cleared by the holder's refresh, so the arrow update runs once per
   * new list.
   */
  boolean hasPendingUpdate = false;

  public SubjectListAdapter(SubjectContract.SubjectPresenter presenter, SubjectFragment fragment) {
    this.presenter = presenter;
    this.fragment = fragment;
  }

  @Override
  public LayoutHelper onCreateLayoutHelper() {
    return new g();
  }

  @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return createHolder(parent, viewType);
  }

  public SubjectListHolder createHolder(ViewGroup parent, int viewType) {
    // Each holder builds its own inner list, adapter and arrow wiring. With at most one row, there
    // is normally one such holder.
    return new SubjectListHolder(LayoutInflater.from(parent.getContext()), parent);
  }

  @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    bindHolder((SubjectListHolder) holder, position);
  }

  public void bindHolder(SubjectListHolder holder, int position) {
    // Every bind reloads the inner list from the current subjects field, whether or not it
    // changed.
    holder.refresh();
  }

  @Override
  public int getItemCount() {
    // Returns 1 while showLoading is true and 0 otherwise, whatever the size of subjects.
    return showLoading ? 1 : 0;
  }

  /**
   * Triggers no redraw itself. The new list reaches the screen only when this section is bound
   * again and refresh runs.
   */
  public void updateSubjects(List<Subject> subjects) {
    this.subjects = subjects;
    hasPendingUpdate = true;
  }

  public void setShowLoading(boolean showLoading) {
    this.showLoading = showLoading;
  }

  class SubjectListHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.tab_layout) CommonTabLayout mTabLayout;
    @BindView(R.id.rv_subject_list) RecyclerView mRecyclerView;
    @BindView(R.id.iv_previous) ImageView mPreviousIv;
    @BindView(R.id.iv_next) ImageView mNextIv;

    ArrowScrollController scrollController;

    public SubjectListHolder(LayoutInflater inflater, ViewGroup parent) {
      super(inflater.inflate(R.layout.item_subject_list, parent, false));
      ButterKnife.bind(this, itemView);
      // The tab bar holds one fixed tab, added once when the holder is created.
      mTabLayout.appendTab(mTabLayout.createTab().setTitle(R.string.more_subjects));
      LinearLayoutManager layoutManager = new LinearLayoutManager(parent.getContext(),
          LinearLayoutManager.HORIZONTAL, false);
      mRecyclerView.setLayoutManager(layoutManager);
      mRecyclerView.setAdapter(new MoreSubjectAdapter());
      mRecyclerView.a(new SpacingItemDecoration(
          parent.getResources().getDimensionPixelSize(R.dimen.spacing_subject_list)));
      // The controller is kept in a field so that refresh can call it later.
      mRecyclerView.a(scrollController = new ArrowScrollController(layoutManager, mPreviousIv, mNextIv));
      // One listener serves both arrows.
      ArrowClickListener arrowClickListener = new ArrowClickListener(mRecyclerView, mPreviousIv, mNextIv);
      mPreviousIv.setOnClickListener(arrowClickListener);
      mNextIv.setOnClickListener(arrowClickListener);
    }

    void refresh() {
      mRecyclerView.getAdapter().notifyDataSetChanged();
      if (hasPendingUpdate) {
        // The flag is cleared before posting, so binds without new data do not queue further arrow
        // updates.
        hasPendingUpdate = false;
        // Update the arrows once the new items have been laid out
        mRecyclerView.post(new Runnable() {
          @Override public void run() {
            scrollController.updateArrowState();
          }
        });
      }
    }
  }

  static class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Pixel gap taken from the spacing_subject_list dimension.
     */
    int spacing;

    SpacingItemDecoration(int spacing) {
      this.spacing = spacing;
    }

    @Override public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
      super.getItemOffsets(outRect, view, parent, state);
      // Every item but the first gets a gap on its left side
      if (parent.g(view) != 0) {
        outRect.left = spacing;
      }
    }
  }

  class MoreSubjectAdapter extends RecyclerView.Adapter {

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return createItemHolder(parent, viewType);
    }

    public SubjectItemHolder createItemHolder(ViewGroup parent, int viewType) {
      return new SubjectItemHolder(LayoutInflater.from(parent.getContext()), parent);
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      bindItemHolder((SubjectItemHolder) holder, position);
    }

    public void bindItemHolder(SubjectItemHolder holder, int position) {
      // The adapter position indexes subjects directly, so subjects must not change size between
      // notifyDataSetChanged and binding.
      holder.bind(subjects.get(position), position);
    }

    @Override
    public int getItemCount() {
      // A null list counts as empty, so binding before any updateSubjects call is allowed.
      return subjects == null ? 0 : subjects.size();
    }
  }

  class SubjectItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    Subject subject;

    /**
     * Zero-based adapter position, saved at bind time for click tracking.
     */
    int position;

    ImageView imageView;
    TextView nameText;

    SubjectItemHolder(LayoutInflater inflater, ViewGroup parent) {
      super(inflater.inflate(R.layout.item_more_subject, parent, false));
      itemView.setOnClickListener(this);
      imageView = (ImageView) itemView.findViewById(R.id.iv_image);
      nameText = (TextView) itemView.findViewById(R.id.tv_name);
    }

    /**
     * A null topic name is shown as empty text. The image uses the cover URL unless it is null or
     * empty, in which case the icon URL is used. For example, image "" with icon "a.png" loads
     * "a.png".
     */
    void bind(final Subject subject, int position) {
      this.subject = subject;
      this.position = position;
      String name = subject.getTopicName();
      if (name == null) {
        name = "";
      }
      nameText.setText(name);
      String imageCoverUrl = subject.getImage();
      String url = TextUtils.isEmpty(imageCoverUrl) ? subject.getIconUrl() : imageCoverUrl;
      ImageLoader.load(fragment, url, imageView);
    }

    /**
     * The event reports position + 1 as a string, so the first item is recorded as "1".
     */
    @Override public void onClick(View v) {
      fragment.openSubject(subject);
      Tracker.track("点击专题列表",
          com.google.common.collect.g.a("专题名字", subject.getTopicName(), "位置", "" + (position + 1)));
    }
  }

}
