/*
 * Adds gaps around RecyclerView items along the layout's main axis: a leading gap before each item
 * and a trailing gap after it, with separate values for the first and last items. Orientation is
 * read from a LinearLayoutManager; any other layout manager is treated as vertical. The static
 * helpers read the item count, position and view type through the adapter, and return 0 or -1 when
 * there is no adapter or no valid position.
 */
package app.recommend;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 所有View之间留空
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;
    private final int headOffset;
    private final int innerSpacing;
    private final int tailOffset;

    public SpaceItemDecoration(int spacing) {
        // Every value except spacing is zero, so each item gets only a leading gap and the first
        // item gets none.
        this(spacing,0);
    }

    public SpaceItemDecoration(int spacing, int headOffset) {
        this(spacing, headOffset, 0, 0);
    }

    public SpaceItemDecoration(int spacing, int headOffset, int innerSpacing, int tailOffset) {
        this.spacing = spacing;
        this.headOffset = headOffset;
        this.innerSpacing = innerSpacing;
        this.tailOffset = tailOffset;
    }

    /**
     * 获取RecyclerView Item的总数
     */
    public static int getItemCount(RecyclerView parent) {
        RecyclerView.Adapter adapter = parent.getAdapter();
        return adapter == null ? 0 : adapter.getItemCount();
    }

    /**
     * 获取当前View所处的position
     */
    public static int getChildPosition(View view, RecyclerView parent) {
        RecyclerView.Adapter adapter = parent.getAdapter();
        if (adapter == null) {
            return -1;
        }
        // Gives -1 (RecyclerView.NO_POSITION) for a view with no current adapter position.
        return parent.getChildAdapterPosition(view);
    }

    /**
     * 获取当前View的展示类型
     */
    public static int getChildViewType(View view, RecyclerView parent) {
        RecyclerView.Adapter adapter = parent.getAdapter();
        if (adapter == null) {
            return -1;
        }
        int itemCount = adapter.getItemCount();
        int position = parent.getChildAdapterPosition(view);
        // The position is range-checked first, so the adapter is never asked for the type of a row
        // it does not have.
        if (position >= 0 && position < itemCount) {
            return adapter.getItemViewType(position);
        } else {
            return -1;
        }
    }

    /**
     * 当前View留出空隙
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.Adapter adapter = parent.getAdapter();
        if (adapter == null) {
            return;
        }
        int itemCount = adapter.getItemCount();
        int position = parent.getChildAdapterPosition(view);
        // Views without a valid adapter position keep the rect unchanged.
        if (position < 0 || position >= itemCount) {
            return;
        }

        int orientation = RecyclerView.VERTICAL;
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        // Only a LinearLayoutManager, GridLayoutManager included, can switch to horizontal; every
        // other manager uses top and bottom.
        if (lm instanceof LinearLayoutManager) {
            orientation = ((LinearLayoutManager) lm).getOrientation();
        }

        if (orientation == RecyclerView.VERTICAL) {
            // The first item gets headOffset and the others spacing; the last item gets tailOffset
            // and the others innerSpacing. For example, (8, 16, 0, 24) with 3 items gives tops 16,
            // 8, 8 and bottoms 0, 0, 24. A single item gets both headOffset and tailOffset.
            outRect.top = (position != 0) ? spacing : headOffset;
            outRect.bottom = (position != itemCount - 1) ? innerSpacing : tailOffset;
        } else {
            outRect.left = (position != 0) ? spacing : headOffset;
            outRect.right = (position != itemCount - 1) ? innerSpacing : tailOffset;
        }
    }

}
