/*
 * Opens a subject page from a deep link and checks both ways of switching it to another subject.
 * Each test polls up to 60 times, reading fragment_container each round, until the
 * SubjectFragment's printed tree names the first subject's game. The first test taps the row
 * holding a named subject and expects new content in the same fragment instance. The second hands
 * showSubjectList a subject that has only an id and taps that row. find() walks the view tree
 * depth-first for a view of a given type and, optionally, text, and shown() prints the tree.
 */
package com.obbedex.store.subject;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import com.obbedex.store.R;
import com.obbedex.store.Start;
import com.obbedex.store.data.Subject;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** mumu://store/subject/63 shows topic/detail; tapping another subject reloads the page in place. */
@RunWith(RobolectricTestRunner.class)
public class SubjectFragmentTest {

    @Test
    public void deepLinkShowsTheSubjectAndAnotherReloadsInPlace() throws Exception {
        FragmentActivity activity = (FragmentActivity) Start.launch("mumu://store/subject/63");
        SubjectFragment page = null;
        // On early rounds page may be null or have no view, so both are checked before printing.
        for (int i = 0; i < 60 && (page == null || page.getView() == null || !shown(page.getView()).contains("星落传说")); i++) {
            Start.idle(500);
            page = (SubjectFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        }
        assertTrue(shown(page.getView()).contains("星落传说"));

        RecyclerView list = find(page.getView(), RecyclerView.class, null);
        // Scrolling to the end lays out the last rows, where the subject row to tap is searched
        // for.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        Start.idle(500);
        ((View) find(list, TextView.class, "武侠江湖").getParent()).performClick();
        for (int i = 0; i < 60 && !shown(page.getView()).contains("青锋剑影"); i++) {
            // Scrolling back to the top lays out the reloaded first rows so the print can see
            // them.
            list.scrollToPosition(0);
            Start.idle(500);
        }
        // assertSame shows the reload happened inside the same fragment, not by pushing a new one.
        assertSame(page, activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container));
        assertTrue(shown(page.getView()), shown(page.getView()).contains("青锋剑影"));
    }

    @Test
    public void tappingASubjectWithNoNameOpensIt() throws Exception {
        FragmentActivity activity = (FragmentActivity) Start.launch("mumu://store/subject/63");
        SubjectFragment page = null;
        for (int i = 0; i < 60 && (page == null || page.getView() == null || !shown(page.getView()).contains("星落传说")); i++) {
            Start.idle(500);
            page = (SubjectFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        }
        Subject unnamed = new Subject(); // topic/detail may list a subject without its topic_name; the row shows empty text
        unnamed.setTopicId(64);
        // The page gets a list of one subject with id 64 and no name.
        page.showSubjectList(List.of(unnamed));
        RecyclerView list = find(page.getView(), RecyclerView.class, null);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        Start.idle(500);
        RecyclerView subjects = page.getView().findViewById(R.id.subject_list_recycler);
        // Child 0 of subject_list_recycler is the first laid-out row, here the nameless subject.
        subjects.getChildAt(0).performClick();
        for (int i = 0; i < 60 && !shown(page.getView()).contains("青锋剑影"); i++) {
            Start.idle(500);
        }
        assertTrue(shown(page.getView()), shown(page.getView()).contains("青锋剑影"));
    }

    private static String shown(View view) {
        StringBuilder out = new StringBuilder();
        Start.print(view, "", out);
        return out.toString();
    }

    private static <T extends View> T find(View view, Class<T> type, String text) {
        // The TextView cast runs only when text is non-null, so a text filter needs a TextView
        // type. String.valueOf turns a null text into the string null.
        if (type.isInstance(view) && (text == null || text.equals(String.valueOf(((TextView) view).getText())))) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type, text);
            if (found != null) return found;
        }
        return null;
    }
}
