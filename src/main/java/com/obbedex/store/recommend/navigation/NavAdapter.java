/*
 * Adapts a list of NavItem entries into clickable text rows. The row at selectedPosition is drawn
 * in white bold and the rest in a dimmer normal style. A click sends an analytics event with the
 * row's text, then passes the item's own position field, not the row index, to the registered
 * listener. setItems and setSelectedPosition only store values, so callers must notify the adapter
 * themselves before rows redraw.
 */
package com.obbedex.store.recommend.navigation;

import android.graphics.Typeface;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.common.collect.ImmutableMap;
import com.obbedex.store.R;
import app.install.track.InstallTracker;

import java.util.ArrayList;
import java.util.List;

public class NavAdapter extends RecyclerView.Adapter {
    /**
     * Held by reference: setItems swaps the list without copying, and getItems hands out this same
     * list for direct edits.
     */
    List<NavItem> items = new ArrayList<>();
    /**
     * Row index drawn as selected. It starts at 0, so the first row is highlighted until a caller
     * changes it.
     */
    int selectedPosition = 0;

    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    class NavViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.item)
        TextView mTvItem;

        public NavViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

        }

        /**
         * Both color and typeface are set on every bind because holders are recycled; setting only
         * the selected style would leave a reused row bold.
         */
        public void bind(String name, boolean isSelected) {
            mTvItem.setText(name);
            if (isSelected) {
                mTvItem.setTextColor(mTvItem.getContext().getResources().getColor(R.color.white));
                mTvItem.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            } else {
                mTvItem.setTextColor(mTvItem.getContext().getResources().getColor(R.color.white_c_45));
                mTvItem.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }

            // A new listener is attached on each bind. It reads the position when clicked rather
            // than capturing the bound one, which can be stale after inserts or moves.
            mTvItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InstallTracker.sendEvent("点击专题锚点", ImmutableMap.of("专题名字", mTvItem.getText().toString()));
                    int adapterPosition = getAdapterPosition();
                    // NO_POSITION means the holder is no longer tied to a row, so the click is
                    // dropped, although the event above has already been sent.
                    if (listener != null && adapterPosition != RecyclerView.NO_POSITION) {
                        // Example: clicking row 2 whose NavItem has position 7 reports 7 to the
                        // listener.
                        listener.onItemClick(v, items.get(adapterPosition).position);
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder builds every holder through createHolder,
        // which returns a NavViewHolder.
        bindHolder((NavViewHolder) holder, position);
    }


    public NavViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_sub_nav, parent, false);
        return new NavViewHolder(view);
    }

    public void bindHolder(NavViewHolder holder, int position) {
        holder.bind(items.get(position).name, selectedPosition == position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public List<NavItem> getItems() {
        return items;
    }

    public void setItems(List<NavItem> items) {
        this.items = items;
    }


    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Only stores the index. Notify the old and new rows, or the whole set, for their styles to
     * change.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }
}
