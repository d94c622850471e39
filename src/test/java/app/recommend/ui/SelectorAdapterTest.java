/*
 * Checks that replacing the strip's labels fires exactly one full data-change notification and
 * that the item count follows the new list, here going from two entries to three.
 */
package app.recommend.ui;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A new header list given to the strip refreshes its rows. */
@RunWith(RobolectricTestRunner.class)
public class SelectorAdapterTest {

    @Test
    public void newItemsNotifyTheList() {
        SelectorAdapter adapter = new SelectorAdapter(null);
        adapter.setItems(List.of("1月", "2月"), 0);
        int[] changes = new int[1];
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override public void onChanged() { changes[0]++; }
        });
        // The observer is registered after the first setItems, so only this second call is
        // counted.
        adapter.setItems(List.of("3月", "4月", "5月"), 1);
        assertEquals(1, changes[0]);
        assertEquals(3, adapter.getItemCount());
    }
}
