/*
 * Row holder that shows a title above a four-column grid of cards filled by a
 * RecentHotListAdapter. Each updateData call replaces the title and the adapter's whole list, then
 * redraws every card and recomputes the spacing.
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

public class RecentHotHolder extends  RecyclerView.ViewHolder {


    @BindView(R.id.recent_hot_title)
    TextView title;

    @BindView(R.id.recent_hot)
    public RecyclerView recyclerView;

    private final Fragment host;

    RecentHotListAdapter adapter;

    public RecentHotHolder(LayoutInflater inflater, ViewGroup parent, Fragment host) {
        super(inflater.inflate(R.layout.recent_home, parent, false));
        ButterKnife.bind(this, itemView);
        this.host = host;
        adapter = new RecentHotListAdapter(this.host);
        // Four cards per row. Each card takes one span, since no span size lookup is set.
        GridLayoutManager rLayoutManager = new GridLayoutManager(this.host.getContext(), 4);
        recyclerView.setLayoutManager(rLayoutManager);

        // Adds the spacing decoration only when the list has none, so it is not applied twice.
        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(new SpaceItemDecoration(this.host.getResources().getDimensionPixelOffset(R.dimen._12px)));
        }

        recyclerView.setAdapter(adapter);
    }

    public void updateData(List<CardData> cards, String title, int startIndex) {


        this.title.setText(title);

        // The list is stored by reference. Later edits by the caller show only after another
        // notify.
        adapter.setItems(cards);
        adapter.notifyDataSetChanged();
        recyclerView.invalidateItemDecorations();
    }
}
