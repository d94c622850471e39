/*
 * Row holder that shows a titled group of cards in a nested list, laid out by
 * CardGroupLayoutManager and filled by a RecentHotListAdapter. updateData treats a call carrying
 * the title already on screen as a continuation of the same group. When that continued list is
 * longer, it announces only the appended range, so existing cards keep their views. Any other call
 * redraws the whole group.
 */
package com.obbedex.store.recommend.recenthot;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obbedex.store.R;
import app.recommend.SpaceItemDecoration;
import com.obbedex.store.recommend.CardGroupLayoutManager;
import com.obbedex.store.recommend.data.CardData;

import java.util.List;

/**
 * 混合卡片组
 */
public class MixCardGroupHolder extends  RecyclerView.ViewHolder {


    @BindView(R.id.mix_group_title)
    TextView title;

    @BindView(R.id.rv_card_group)
    public RecyclerView recyclerView;

    private final Fragment host;

    RecentHotListAdapter adapter;

    public MixCardGroupHolder(LayoutInflater inflater, ViewGroup parent, Fragment host) {
        super(inflater.inflate(R.layout.mix_card_group, parent, false));
        ButterKnife.bind(this, itemView);
        this.host = host;
        adapter = new RecentHotListAdapter(this.host);

        // The layout manager receives the same adapter instance that is set on the list below.
        recyclerView.setLayoutManager(new CardGroupLayoutManager(this.host.getContext(), adapter));
        recyclerView.setAdapter(adapter);

        // Adds the spacing decoration only when none is present, so its offsets are never applied
        // twice.
        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(new SpaceItemDecoration(this.host.getResources().getDimensionPixelOffset(R.dimen._12px)));
        }
    }

    public void updateData(List<CardData> cards, String title, int startIndex) {
        // Compares against the title currently shown, before it is overwritten below. Example: a
        // group showing "Hot" with 6 cards, then updateData with 8 cards and "Hot", inserts 2 at
        // index 6. The same title with 4 cards, or a different title, redraws everything.
        boolean isContinue = title != null && title.equals(this.title.getText().toString());
        this.title.setText(title);

        if (isContinue) {
            int lastSize = adapter.getItemCount();
            // Null cards count as zero items.
            int continueSize = cards != null ? cards.size() : 0;
            adapter.setItems(cards);
            if (continueSize > lastSize) {
                adapter.notifyItemRangeInserted(lastSize, continueSize - lastSize);
            } else {
                adapter.notifyDataSetChanged();
            }
        } else {
            adapter.setItems(cards);
            adapter.notifyDataSetChanged();
        }

        // Forces the spacing offsets to be recomputed for the new item positions.
        recyclerView.invalidateItemDecorations();
    }
}
