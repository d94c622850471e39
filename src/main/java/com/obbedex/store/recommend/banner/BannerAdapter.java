/*
 * Lists one plain text row per banner title and passes a click on a row to the listener as that
 * banner's position. setData swaps the whole list and rebinds every row.
 */
package com.obbedex.store.recommend.banner;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obbedex.store.data.Banner;

import java.util.ArrayList;
import java.util.List;

/**
 * The banner titles beside the carousel, one row each; BannerIndicator styles the selected row on
 * the attached views itself, so the adapter keeps no selection, and a click on a row selects that
 * banner.
 */
public class BannerAdapter extends RecyclerView.Adapter<BannerAdapter.BannerViewHolder> {
    private List<Banner> banners = new ArrayList<>();
    private OnBannerSelectListener listener;

    public void setData(List<Banner> banners) {
        // Must be non-null, because getItemCount reads its size; the list is stored as given.
        this.banners = banners;
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int selectedPosition) {
    }

    public void setOnBannerSelectListener(OnBannerSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public BannerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each row is a bare TextView built in code, with no layout file.
        return new BannerViewHolder(new TextView(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(BannerViewHolder holder, int position) {
        holder.textView.setText(banners.get(position).getTitle());
    }

    @Override
    public int getItemCount() {
        return banners.size();
    }

    public class BannerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView textView;

        BannerViewHolder(TextView itemView) {
            super(itemView);
            textView = itemView;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A click on a row that is being removed or has no position yet is ignored.
            if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                listener.onBannerSelected(getAdapterPosition());
            }
        }
    }
}
