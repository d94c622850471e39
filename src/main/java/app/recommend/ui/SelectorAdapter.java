/*
 * Drives a horizontal strip of text labels in which at most one position is drawn as selected, and
 * reports each selection change to an ArrowCallback. A selection comes from setItems, select,
 * setSelectedIndex or a tap, and every holder forwards taps to select with force false. select
 * calls onPagedSelected with the old index, then onItemSelected, then rebinds both affected rows
 * and calls onHeaderSelected. setSelectedIndex skips the first two callbacks. View types record
 * whether a row is first, last or both, and each holder fixes its edge styling from that type
 * once, when it is created.
 */
package app.recommend.ui;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.RecyclerView;

import com.obbedex.store.R;
import com.obbedex.store.user.login.ViewHelper;
import com.obbedex.store.util.TextStrokeUtils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

public class SelectorAdapter extends RecyclerView.Adapter {

    private final ArrowCallback callback;
    /**
     * Starts at 0 and is compared with each bound position. setItems can store a value outside the
     * list range, and then no row is drawn selected.
     */
    private int selectedIndex;

    private final ArrayList<String> items = new ArrayList<>();

    public SelectorAdapter(ArrowCallback callback) {
        this.callback = callback;
    }

    /**
     * Target of every holder's click listener, so taps never carry the force flag.
     */
    private void selectItem(int position) {
        select(position, false);
    }

    /**
     * Rebinds only indices inside the list, so an out-of-range previous index is skipped.
     * onHeaderSelected fires after the rebinds even when the index did not change.
     */
    private void notifyChanged(int prevIndex, int currentIndex, boolean force) {
        if ((prevIndex >= 0) && (prevIndex < items.size())) {
            notifyItemChanged(prevIndex);
        }
        if ((currentIndex >= 0) && (currentIndex < items.size())) {
            notifyItemChanged(currentIndex);
        }

        if (callback != null) {
            callback.onHeaderSelected(currentIndex, force);
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * forward moves forward and otherwise moves backward, with -1 past either end. With 5 items:
     * selected 2 forward gives 3, selected 4 forward gives -1, and selected 0 backward gives -1.
     */
    public int findAdjacentIndex(boolean forward) {
        int adjacentIndex = -1;
        int listSize = items.size();
        final boolean canForwardToFinalPosition = forward && (this.selectedIndex == listSize - 1);
        final boolean canBackwardToFinalPosition = !forward && (this.selectedIndex == 0);
        if (!canForwardToFinalPosition && !canBackwardToFinalPosition) {
            int index;
            if (forward) {
                index = this.selectedIndex + 1;
            } else {
                index = this.selectedIndex - 1;
            }
            // Only the upper bound is tested here, because a backward step from 0 is already
            // excluded above.
            if (index < listSize) {
                adjacentIndex = index;
            }
        }
        return adjacentIndex;
    }

    /**
     * Out-of-range positions are ignored with no callbacks. Example: with index 1 selected,
     * select(3, false) stores 3, calls onPagedSelected(1) and onItemSelected(3, false, false),
     * rebinds rows 1 and 3, and calls onHeaderSelected(3, false). Calling select(3, false) again
     * only calls onItemSelected(3, true, false).
     */
    public void select(int position, boolean force) {
        if (position < 0 || position >= items.size()) return;

        // Captured before the assignment so the old row can still be rebound and reported.
        final int prevIndex = selectedIndex;
        boolean same = (position == prevIndex);
        if (!same) {
            this.selectedIndex = position;
        }
        if (callback != null) {
            if (!same) {
                callback.onPagedSelected(prevIndex);
            }
            callback.onItemSelected(position, same, force);
        }

        if (!same) {
            notifyChanged(prevIndex, position, force);
        }
    }

    /**
     * Moves the selection quietly: only notifyChanged runs, so onPagedSelected and onItemSelected
     * are not called. An index equal to the current one still rebinds that row and calls
     * onHeaderSelected. An out-of-range index changes nothing.
     */
    public void setSelectedIndex(int index, boolean isForced) {
        final int prevIndex = this.selectedIndex;
        if (index >= 0 && index < items.size()) {
            this.selectedIndex = index;
            notifyChanged(prevIndex, index, isForced);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Types are 1 for the first row, 2 for the last, 3 when a single row is both, and 4 otherwise.
     * They depend on the current count, so a row that stops being last after a data change is
     * bound to a holder created for its new type.
     */
    @Override
    public int getItemViewType(int position) {
        int result;
        int count = getItemCount();
        if (position == 0 && position == count - 1) {
            result = 3;//左右
        } else if (position == 0) {
            result = 1;// 左边
        } else if (position == count - 1) {
            result = 2;// 右边
        } else {
            result = 4;// 什么都不是
        }
        return result;

    }

    /**
     * selectedIndex is assigned before select runs, so select sees the same position. The callback
     * gets onItemSelected(def, true, true) with no deselect, and the whole strip is then refreshed.
     * A null or empty list triggers no callback.
     */
    public void setItems(@Nullable List<String> list, int defSelectedIndex) {
        items.clear();
        // Stored before the list check, so a null or empty list still leaves this value as the
        // reported selection.
        this.selectedIndex = defSelectedIndex;
        if (list != null && !list.isEmpty()) {
            items.addAll(list);
            select(defSelectedIndex, true);
        }
        // Runs in every case and supersedes the targeted notifications made inside select.
        notifyDataSetChanged();
    }

    /**
     * Each bind passes the current selectedIndex, so any rebind shows the latest selection.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final int size = items.size();
        if (holder instanceof SelectorViewHolder && position >= 0 && position < size) {
            ((SelectorViewHolder) holder).bind(items.get(position), position, selectedIndex);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // this::selectItem routes taps back into select with force false.
        return new SelectorViewHolder(inflater, parent, viewType, this::selectItem);
    }

    /**
     * Each row holds a selected form (container, title, indicator) and an unselected form
     * (subtitle, separator). bind shows one form and hides the other.
     */
    private static class SelectorViewHolder extends RecyclerView.ViewHolder {

        private final OnItemClickListener callback;

        private View container;
        private TextView titleView;
        private TextView subtitleView;
        private View indicatorView;
        private View separatorView;

        private View leftMarker;
        private View rightMarker;

        /**
         * Set in bind and read on click, so a tap reports the position last bound instead of
         * asking the adapter.
         */
        private int position;

        public SelectorViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType, OnItemClickListener callback) {
            super(inflater.inflate(R.layout.item_select_horizontal, parent, false));
            this.callback = callback;

            final View root = itemView;
            final Resources res = parent.getResources();

            bindViews(root, res);
            applyPositionStyle(viewType, res);
        }

        private void applyPositionStyle(int viewType, Resources res) {
            //最左边或最右边
            boolean isLeft = false;
            // Middle rows return unchanged. An edge row hides the marker on its outer side. A
            // single row hides both markers and keeps its inflated constraints.
            boolean isRight = false;
            switch (viewType) {
                case 1:
                    //最左边的一项
                    isLeft = true;
                    break;
                case 2:
                    //最右边的一项
                    isRight = true;
                    break;
                case 3:
                    //只有一项的情况
                    isLeft = true;
                    isRight = true;
                    break;
                default:
                    //中间项，不做处理
                    break;
            }

            if (!isLeft && !isRight) {
                return;
            }

            // The first row loses its left marker and the last row loses its right marker, while
            // the inner marker stays visible.
            final int leftVisible = isLeft ? View.GONE : View.VISIBLE;
            final int rightVisible = isRight ? View.GONE : View.VISIBLE;
            ViewHelper.setVisibilitySafe(leftMarker, leftVisible);
            ViewHelper.setVisibilitySafe(rightMarker, rightVisible);

            // A single row needs no constraint change, only both markers hidden.
            if (isLeft && isRight) {
                return;
            }

            final View rootView = itemView;
            final ConstraintLayout rootLayout;
            if (rootView instanceof ConstraintLayout) {
                rootLayout = (ConstraintLayout) rootView;
            } else {
                rootLayout = null;
            }
            // Without a ConstraintLayout root, only the marker visibility above takes effect.
            if (rootLayout == null) {
                return;
            }

            // A failure while building the set is printed and applyTo is never reached, so the row
            // keeps its inflated constraints.
            try {
                ConstraintSet constraintSet = new ConstraintSet();
                constraintSet.clone(rootLayout);

                final int pivotSize = res.getDimensionPixelSize(R.dimen.length_36);
                // For the first row, title and subtitle lose their END constraint, and the right
                // marker is tied to the start of barrier_left and shifted right by length_36. For
                // the last row, they lose START, the left marker is tied to the end of
                // barrier_right, and the right marker is shifted left by the same size.
                if (isLeft) {
                    //在左边
                    constraintSet.clear(R.id.subtitle, ConstraintSet.END);
                    constraintSet.clear(R.id.title, ConstraintSet.END);

                    Barrier barrier = rootLayout.findViewById(R.id.barrier_left);
                    if (barrier != null) {
                        // 将右侧标记的 START 连接到 Barrier 的 START
                        constraintSet.connect(rightMarker.getId(), ConstraintSet.START,
                                barrier.getId(), ConstraintSet.START);
                    }

                    if (rightMarker != null) {
                        rightMarker.setTranslationX(pivotSize);
                    }
                } else {
                    constraintSet.clear(R.id.subtitle, ConstraintSet.START);
                    constraintSet.clear(R.id.title, ConstraintSet.START);

                    Barrier barrier = rootLayout.findViewById(R.id.barrier_right);
                    if (barrier != null) {
                        // 将左侧标记的 END 连接到 Barrier 的 END
                        constraintSet.connect(leftMarker.getId(), ConstraintSet.END,
                                barrier.getId(), ConstraintSet.END);
                    }
                    if (rightMarker != null) {
                        rightMarker.setTranslationX(-pivotSize);
                    }

                }

                constraintSet.applyTo(rootLayout);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Null views are skipped, so a layout without a subtitle still gets the root click.
         */
        private void bindClick(View target) {
            if (target == null) {
                return;
            }
            target.setOnClickListener(v -> {
                onItemClick(v);
            });
        }

        private void bindViews(View root, Resources res) {
            if (root == null) {
                return;
            }
            container = root.findViewById(R.id.container);

            titleView = root.findViewById(R.id.title);
            TextStrokeUtils.setBoldStroke(titleView);

            subtitleView = root.findViewById(R.id.subtitle);
            TextStrokeUtils.setBoldStroke(subtitleView);

            indicatorView = root.findViewById(R.id.indicator);
            separatorView = root.findViewById(R.id.separator);
            if (separatorView != null && res != null) {
                final ViewGroup.LayoutParams lp = separatorView.getLayoutParams();
                if (lp instanceof ViewGroup.MarginLayoutParams) {
                    final int containerHeight = res.getDimensionPixelSize(R.dimen.length_52);
                    final int separatorHeight = res.getDimensionPixelSize(R.dimen.length_17);
                    // Halves the height difference. For example, pixel sizes 52 and 17 give a
                    // bottom margin of (52 - 17) / 2 = 17, with the half pixel dropped by integer
                    // division.
                    final int marginBottom = (containerHeight - separatorHeight) / 2;
                    (((ViewGroup.MarginLayoutParams) lp)).bottomMargin = marginBottom;
                    separatorView.setLayoutParams(lp);
                }
            }

            leftMarker = root.findViewById(R.id.draw_left_align_indicator);
            rightMarker = root.findViewById(R.id.draw_right_align_indicator);

            // The whole row and the subtitle both use the same click handler.
            bindClick(root);
            bindClick(subtitleView);
        }

        /**
         * Reports the stored position to the listener before passing the view to the analytics
         * click tracker.
         */
        private void onItemClick(View view) {
            if (callback != null) {
                callback.onItemClick(position);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }


        /**
         * A null item returns before anything changes, leaving the holder's previous text and
         * visibility. Only the view that will be shown gets the label, so the hidden one keeps
         * whatever it last showed.
         */
        public void bind(String item, int position, int selectedIndex) {
            if (item == null) {
                return;
            }

            this.position = position;
            boolean isSelected = position == selectedIndex;
            if (isSelected) {
                if (titleView != null) {
                    titleView.setText(item);
                }
            } else {
                if (subtitleView != null) {
                    subtitleView.setText(item);
                }
            }

            final int selectedVisibility = isSelected ? View.VISIBLE : View.GONE;
            final int unselectedVisibility = isSelected ? View.GONE : View.VISIBLE;
            ViewHelper.setVisibilitySafe(container, selectedVisibility);
            ViewHelper.setVisibilitySafe(titleView, selectedVisibility);
            ViewHelper.setVisibilitySafe(subtitleView, unselectedVisibility);
            ViewHelper.setVisibilitySafe(indicatorView, selectedVisibility);
            ViewHelper.setVisibilitySafe(separatorView, unselectedVisibility);
        }
    }

    /**
     * Receives the holder's last bound position.
     */
    interface OnItemClickListener {
        void onItemClick(int index);
    }
}
