/*
 * Shows the timeline row: a horizontal RecyclerView of upcoming-game entries with previous and
 * next buttons beside it. bind builds a fresh TimeLineAdapter, picks a scrollable or a fixed
 * layout depending on whether there are more than 8 entries, and sets the buttons' starting
 * backgrounds. The buttons then scroll by 8 positions from the first or last attached child. A
 * scroll listener, added only in the scrollable case, recomputes both button backgrounds whenever
 * scrolling comes to rest. The items field keeps the bound list so the click handlers and the
 * listener can test against its last index.
 */
package com.obbedex.store.recommend.timeline;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obbedex.store.R;

import java.util.ArrayList;
import java.util.List;

public class TimeLineHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.time_line)
    RecyclerView mTimeLineContainer;

    @BindView(R.id.time_line_pre_page)
    View mPrePageBtn;

    @BindView(R.id.time_line_next_page)
    View mNextPage;

    private Fragment fragment;
    /**
     * Last non-null list passed to bind; its size - 1 is the end position that the next button and
     * the scroll listener compare against.
     */
    private List<UpComingGameItemData> items = new ArrayList<>();
    /**
     * Kept so a rebind can detach the previous listener before adding a new one.
     */
    private RecyclerView.OnScrollListener scrollListener;


    public TimeLineHolder(LayoutInflater inflater, ViewGroup parent, Fragment fragment) {
        super(inflater.inflate(R.layout.item_time_line, parent, false));

        ButterKnife.bind(this, itemView);
        this.fragment = fragment;
    }

    public void bind(List<UpComingGameItemData> items) {
        setupContainer(items);
        updatePageButtons(items);

        // Listeners are set again on each bind; setOnClickListener replaces the earlier one, so
        // only the latest pair is active.
        mPrePageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Does nothing when the list cannot move further left or is still scrolling, so
                // each step is measured from a settled first child.
                if (!mTimeLineContainer.canScrollHorizontally(-1) || mTimeLineContainer.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
                    return;
                }


                // Child 0 is the leftmost attached view. The target is its index from getViewLayoutPosition() minus 8,
                // so 12 becomes 4. Anything at or below 0 clamps to 0 and shows previous as
                // disabled.
                View view = mTimeLineContainer.getChildAt(0);
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
                int leftIndex = (layoutParams.getViewLayoutPosition() + (0 - 8));
                if (leftIndex <= 0) {
                    leftIndex = 0;
                    mTimeLineContainer.smoothScrollToPosition(leftIndex);
                    mPrePageBtn.setBackground(mPrePageBtn.getResources().getDrawable(R.drawable.ic_time_line_pre_disenable_new));
                } else {
                    mTimeLineContainer.smoothScrollToPosition(leftIndex);
                    mPrePageBtn.setBackground(mPrePageBtn.getResources().getDrawable(R.drawable.time_line_pre_selected));
                }

                // After any step back there is content to the right again, so next is shown
                // enabled.
                mNextPage.setBackground(mNextPage.getResources().getDrawable(R.drawable.time_line_next_selected));

            }
        });

        mNextPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same guard as previous, mirrored to the right edge; the child count check below
                // also covers a list with no attached views.
                if (!mTimeLineContainer.canScrollHorizontally(1) || mTimeLineContainer.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
                    return;
                }

                int childCount = mTimeLineContainer.getChildCount();

                if (childCount <= 0) {
                    return;
                }
                View view = mTimeLineContainer.getChildAt(childCount - 1); // 取最后
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
                // Example with 20 entries (end index 19): last attached position 7 gives 15, below
                // 19, so it scrolls to 15 and next stays enabled; last position 12 gives 20,
                // clamped to 19, and next turns disabled.
                int rightIndex = (layoutParams.getViewLayoutPosition() + (0 + 8));
                if (rightIndex >= TimeLineHolder.this.items.size() - 1) {
                    rightIndex = TimeLineHolder.this.items.size() - 1; // 到头;
                    mTimeLineContainer.smoothScrollToPosition(rightIndex);
                    mNextPage.setBackground(mNextPage.getResources().getDrawable(R.drawable.ic_time_line_next_disenable));
                } else {
                    mTimeLineContainer.smoothScrollToPosition(rightIndex);
                    mNextPage.setBackground(mNextPage.getResources().getDrawable(R.drawable.time_line_next_selected));
                }
                // Having moved right, previous is shown enabled on both paths.
                mPrePageBtn.setBackground(mPrePageBtn.getResources().getDrawable(R.drawable.time_line_pre_selected));
            }
        });

    }

    private void setupContainer(List<UpComingGameItemData> items) {
        // A new adapter is created on every bind, so rows come from the given list rather than
        // from an earlier adapter's data.
        TimeLineAdapter adapter = new TimeLineAdapter(fragment);
        adapter.setItems(items);

        if (items == null) {
            return;
        }
        this.items = items;
        // Removing the old listener stops listeners from piling up when the same holder is bound
        // again.
        if (scrollListener != null) {
            mTimeLineContainer.removeOnScrollListener(scrollListener);
            scrollListener = null;
        }

        // More than 8 entries gets an ordinary horizontal layout that both the user and the
        // buttons can scroll.
        if (items.size() > 8){
            LinearLayoutManager layoutManager = new LinearLayoutManager(fragment.getContext());
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

            mTimeLineContainer.setLayoutManager(layoutManager);
            mTimeLineContainer.setAdapter(adapter);

            scrollListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);

                    // Buttons are updated only once the list settles, from the positions of the
                    // first and last attached children.
                    if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                        return;
                    }

                    int childCount = recyclerView.getChildCount();
                    if (childCount <= 0) {
                        return;
                    }
                    //获取第一个和最后一个可见view的位置
                    View lastChild = recyclerView.getChildAt(childCount - 1);
                    RecyclerView.LayoutParams lastViewLayoutParams = (RecyclerView.LayoutParams) lastChild.getLayoutParams();
                    View firstChild = recyclerView.getChildAt(0);
                    RecyclerView.LayoutParams firstViewLayoutParams = (RecyclerView.LayoutParams) firstChild.getLayoutParams();
                    int firstItemPosition = firstViewLayoutParams.getViewLayoutPosition();
                    int lastItemPosition = lastViewLayoutParams.getViewLayoutPosition();
                    // Checks run in order: reaching the last entry wins even if the first entry is
                    // also attached, disabling next and enabling previous; otherwise a first
                    // position of 0 disables previous; otherwise, with neither end reached, both
                    // are enabled.
                    if (lastItemPosition == TimeLineHolder.this.items.size() - 1) {
                        mNextPage.setBackground(mNextPage.getResources().getDrawable(R.drawable.ic_time_line_next_disenable)); // 到头;
                        mPrePageBtn.setBackground(mPrePageBtn.getResources().getDrawable(R.drawable.time_line_pre_selected));
                    } else if (firstItemPosition == 0) {
                        mPrePageBtn.setBackground(mPrePageBtn.getResources().getDrawable(R.drawable.ic_time_line_pre_disenable_new)); // 到头;
                        mNextPage.setBackground(mNextPage.getResources().getDrawable(R.drawable.time_line_next_selected));
                    } else if (firstItemPosition > 0 && lastItemPosition < TimeLineHolder.this.items.size() - 1) {
                        mNextPage.setBackground(mNextPage.getResources().getDrawable(R.drawable.time_line_next_selected));
                        mPrePageBtn.setBackground(mPrePageBtn.getResources().getDrawable(R.drawable.time_line_pre_selected));
                    }
                }


                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);


                }
            };
            mTimeLineContainer.addOnScrollListener(scrollListener);
        } else {
            // With 8 or fewer items canScrollHorizontally() is overridden to return false, and no scroll listener is
            // added. updatePageButtons then leaves next disabled.
            LinearLayoutManager layoutManager = new LinearLayoutManager(fragment.getContext(), LinearLayoutManager.HORIZONTAL, false) {
                @Override
                public boolean canScrollHorizontally() {
                    return false;
                }
            };

            mTimeLineContainer.setLayoutManager(layoutManager);
            mTimeLineContainer.setAdapter(adapter);
        }
    }

    private void updatePageButtons(List<UpComingGameItemData> items) {
        // A null list leaves both buttons as they were.
        if (items == null) {
            return;
        }
        // Starting state: the fresh layout begins at position 0, so previous is disabled; next is
        // enabled only when there are more than 8 entries.
        mPrePageBtn.setBackground(mPrePageBtn.getResources().getDrawable(R.drawable.ic_time_line_pre_disenable_new));
        if (items.size() > 8) {
            mNextPage.setBackground(mNextPage.getResources().getDrawable(R.drawable.time_line_next_selected));
        } else {
            mNextPage.setBackground(mNextPage.getResources().getDrawable(R.drawable.ic_time_line_next_disenable));
        }
    }
}
