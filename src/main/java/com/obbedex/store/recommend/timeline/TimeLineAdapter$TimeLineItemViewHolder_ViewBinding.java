/*
 * Copies the four child views of a timeline entry row into the holder's fields by resource id, and
 * clears them again on unbind.
 */
package com.obbedex.store.recommend.timeline;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obbedex.store.R;

public class TimeLineAdapter$TimeLineItemViewHolder_ViewBinding implements Unbinder {
    private TimeLineAdapter.TimeLineItemViewHolder target;

    public TimeLineAdapter$TimeLineItemViewHolder_ViewBinding(TimeLineAdapter.TimeLineItemViewHolder target, View source) {
        this.target = target;

        // A lookup throws when the id is missing under source or the view is not of the requested
        // class, so every one of these ids must exist in the row layout.
        target.time = Utils.findRequiredViewAsType(source, R.id.time_line_time, "field 'time'", TextView.class);
        target.week = Utils.findRequiredViewAsType(source, R.id.time_line_week, "field 'week'", TextView.class);
        target.gameName = Utils.findRequiredViewAsType(source, R.id.time_line_game_name, "field 'gameName'", TextView.class);
        target.icon = Utils.findRequiredViewAsType(source, R.id.time_line_icon, "field 'icon'", ImageView.class);
    }

    @Override
    public void unbind() {
        TimeLineAdapter.TimeLineItemViewHolder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target before the fields makes unbind one-shot: a second call throws.
        this.target = null;

        target.time = null;
        target.week = null;
        target.gameName = null;
        target.icon = null;
    }
}
