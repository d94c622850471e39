/*
 * Looks up the timeline row's inner RecyclerView and its previous and next button views by id,
 * assigns them to the holder's fields, and nulls those fields on unbind.
 */
package com.obbedex.store.recommend.timeline;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obbedex.store.R;

public class TimeLineHolder_ViewBinding implements Unbinder {
    private TimeLineHolder target;

    public TimeLineHolder_ViewBinding(TimeLineHolder target, View source) {
        this.target = target;

        // Only the list is cast to a specific class; the two buttons stay plain Views, which is
        // all the holder needs for setting backgrounds and click listeners.
        target.mTimeLineContainer = Utils.findRequiredViewAsType(source, R.id.time_line, "field 'mTimeLineContainer'", RecyclerView.class);
        target.mPrePageBtn = Utils.findRequiredView(source, R.id.time_line_pre_page, "field 'mPrePageBtn'");
        target.mNextPage = Utils.findRequiredView(source, R.id.time_line_next_page, "field 'mNextPage'");
    }

    @Override
    public void unbind() {
        TimeLineHolder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mTimeLineContainer = null;
        target.mPrePageBtn = null;
        target.mNextPage = null;
    }
}
