/*
 * A vertical, non-reversed linear layout manager. For a positive scroll distance it always reports
 * the whole distance as consumed, and moves the children itself by any part the base class could
 * not scroll.
 */
package com.obbedex.store.recommend;

import android.content.Context;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class SubjectLayoutManager extends LinearLayoutManager {
    public SubjectLayoutManager(Context context) {
        super(context, VERTICAL, false);
    }

    @Override
    public int scrollVerticallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Example: asked for 30 px with 10 px of content left, super returns 10, the children are
        // offset by -20, and 30 is returned.
        int result = super.scrollVerticallyBy(dx, recycler, state);
        if(dx > 0){
            // shift children by whatever part of the scroll was not consumed
            if(dx - result != 0)
                this.offsetChildrenVertical(-(dx-result));
            return dx;
        }
        return result;
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        // Predictive item animations are turned off.
        return false;
    }
}
