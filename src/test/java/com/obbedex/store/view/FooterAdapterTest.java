/*
 * Records the start position of each insert, remove and change notification from a FooterAdapter.
 * It expects exactly three: an insert at 0 when the first list arrives, a change at 0 when it is
 * replaced by a longer one, and a removal at 0 when it is emptied.
 */
package com.obbedex.store.view;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The footer row appears with the first items and goes with the last, and the list is told so. */
@RunWith(RobolectricTestRunner.class)
public class FooterAdapterTest {

    @Test
    public void rowInsertedAndRemovedAsItemsComeAndGo() {
        // The empty anonymous subclass gives an instance with FooterAdapter's own behavior
        // unchanged.
        FooterAdapter adapter = new FooterAdapter() {
        };
        List<String> seen = new ArrayList<>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            // Only start positions are recorded, so item counts go unchecked. A notification kind
            // not overridden here, such as a move, records nothing.
            @Override public void onItemRangeInserted(int start, int count) { seen.add("inserted " + start); }
            @Override public void onItemRangeRemoved(int start, int count) { seen.add("removed " + start); }
            @Override public void onItemRangeChanged(int start, int count) { seen.add("changed " + start); }
        });
        adapter.setItems(Collections.singletonList("a"), false);
        adapter.setItems(List.of("a", "b"), true);
        adapter.setItems(Collections.emptyList(), true);
        // The second call yields a single change at 0 and no insert. Growing from one item to two
        // with the flag set is therefore reported as a change, not as an insertion of b.
        assertEquals(List.of("inserted 0", "changed 0", "removed 0"), seen);
    }
}
