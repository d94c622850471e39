/*
 * Ties the exposure state of ExposureViewHolder items to the RecyclerView holder lifecycle.
 * removeExposure is called in four cases: when a holder detaches from the window, is recycled,
 * fails to recycle, or reaches the RecyclerListener registered while the adapter is attached.
 * Detaching also sets the holder's exposed flag, and the next attach uses that flag to call
 * refreshExposure once. Holders of other types pass through untouched.
 */
package com.obbedex.store.view;

import androidx.recyclerview.widget.RecyclerView;

public abstract class ExposureAdapter extends RecyclerView.Adapter {
    /**
     * Kept so onDetachedFromRecyclerView can remove the same listener instance. Each evaluation of
     * the method reference creates a new object, so a freshly built one would not match the
     * registered listener.
     */
    private RecyclerView.RecyclerListener recyclerListener;

    /**
     * Static, so the listener it backs holds no reference to the adapter.
     */
    private static void releaseHolder(RecyclerView.ViewHolder viewHolder) {
        if (viewHolder instanceof ExposureViewHolder) {
            ((ExposureViewHolder) viewHolder).removeExposure();
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        try {
            recyclerView.addRecyclerListener(recyclerListener = ExposureAdapter::releaseHolder);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        try {
            final RecyclerView.RecyclerListener listener = recyclerListener;
            if (listener != null) {
                recyclerView.removeRecyclerListener(listener);
                // Cleared so a repeated detach skips the removal.
                recyclerListener = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {
        if (holder instanceof ExposureViewHolder) {
            ((ExposureViewHolder) holder).removeExposure();
        }
        // The result of super is returned unchanged, so exposure cleanup does not affect whether
        // RecyclerView reuses the holder.
        return super.onFailedToRecycleView(holder);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (holder instanceof ExposureViewHolder) {
            final ExposureViewHolder viewHolder = (ExposureViewHolder) holder;
            // The flag is set only by a prior detach, and it is cleared before reporting. The
            // holder's own attach listener may also report, but refreshExposure returns early once
            // the key matches.
            if (viewHolder.isExposed()) {
                viewHolder.setExposed(false);
                viewHolder.refreshExposure();
            }
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder instanceof ExposureViewHolder) {
            final ExposureViewHolder viewHolder = (ExposureViewHolder) holder;
            // Set before removeExposure so that the next onViewAttachedToWindow knows this holder
            // was detached and reports it again.
            viewHolder.setExposed(true);
            viewHolder.removeExposure();
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder instanceof ExposureViewHolder) {
            ((ExposureViewHolder) holder).removeExposure();
        }
    }
}
