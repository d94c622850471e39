/*
 * Row holder that reuses the mix card group layout but arranges its cards in a four-column grid
 * filled by a RecentHotListAdapter. Every updateData call swaps in the new list and redraws the
 * whole group.
 */
package com.obbedex.store.recommend.recenthot;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obbedex.store.R;
import app.recommend.SpaceItemDecoration;
import com.obbedex.store.recommend.data.CardData;

import java.util.List;

public class RecommendCardGroupHolder extends RecyclerView.ViewHolder {


    @BindView(R.id.mix_group_title)
    TextView title;

    @BindView(R.id.rv_card_group)
    public RecyclerView recyclerView;

    private final Fragment host;

    RecentHotListAdapter adapter;

    public RecommendCardGroupHolder(LayoutInflater inflater, ViewGroup parent, Fragment host) {
        super(inflater.inflate(R.layout.mix_card_group, parent, false));
        ButterKnife.bind(this, itemView);
        this.host = host;
        adapter = new RecentHotListAdapter(this.host);

        // Adds spacing only when the list has no decoration yet, so its offsets are never doubled.
        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(new SpaceItemDecoration(host.getResources().getDimensionPixelOffset(R.dimen._12px)));
        }

        // Four cards per row, one span each.
        recyclerView.setLayoutManager(new GridLayoutManager(host.getContext(), 4));
        recyclerView.setAdapter(adapter);

    }

    /**
     * The title is always replaced, with no continuation check. cards must not be null, since the
     * adapter reads its size.
     */
    public void updateData(List<CardData> cards, String title, int startIndex) {
        this.title.setText(title);

        adapter.setItems(cards);
        // Redraws every card even when the list only grew, unlike MixCardGroupHolder, which
        // inserts only the new range for a continued group.
        adapter.notifyDataSetChanged();

        // Recomputes the spacing offsets for the new positions.
        recyclerView.invalidateItemDecorations();
    }
}
