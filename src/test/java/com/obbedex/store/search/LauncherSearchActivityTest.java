package com.obbedex.store.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import androidx.recyclerview.widget.RecyclerView;
import com.obbedex.store.R;
import com.obbedex.store.Start;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J17: the launcher starts LauncherSearchActivity with ?hint=; typing suggests, a tap opens the app and returns 1. */
@RunWith(RobolectricTestRunner.class)
public class LauncherSearchActivityTest {
    @BeforeClass
    public static void standIn() {
        Start.pointAtStandIn(); // before the Application starts
    }

    @Test
    public void launcherSearchSuggestsAndOpensTheApp() throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mumu://store/launcher_search?hint=星落传说"))
                .setClass(RuntimeEnvironment.getApplication(), LauncherSearchActivity.class);
        LauncherSearchActivity activity = Robolectric.buildActivity(LauncherSearchActivity.class, intent).setup().get();
        Start.idle(2000);
        MuMuSearchBar bar = activity.findViewById(R.id.vgh_sb);
        assertEquals("星落传说", bar.getSearchTv().getHint().toString());
        String shown = SearchResultViewTest.print(activity.findViewById(R.id.recycler));
        assertTrue(shown, shown.contains("\"换一批\"") && shown.contains("\"热搜榜\"") && shown.contains("#tv_rank \"1\""));

        bar.getSearchTv().setText("星");
        Start.idle(1500);
        RecyclerView suggest = activity.findViewById(R.id.rv_suggest);
        assertTrue(suggest.getAdapter().getItemCount() > 1);

        suggest.getChildAt(0).performClick();
        Start.idle(500);
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString()
                .startsWith("mumu://store/appdetail/1001?from=桌面搜索结果"));
        assertTrue(activity.isFinishing());
        assertEquals(1, shadowOf(activity).getResultCode());
    }

    /** History: newest first, a repeated keyword moves to the front, six at most; cleared on demand. */
    @Test
    public void historyKeepsTheNewestSix() throws Exception {
        com.obbedex.store.base.StoreApi store = com.obbedex.store.StoreManager.getAppComponent();
        for (String k : new String[] {"a", "b", "c", "d", "e", "f", "g", "b"}) {
            store.saveSearchKeyword(k);
            Start.idle(50);
        }
        assertEquals(java.util.Arrays.asList("b", "g", "f", "e", "d", "c"), store.getCategories(6).blockingFirst());
        store.clearCategories().blockingFirst();
        assertEquals(0, ((java.util.List<?>) store.getCategories(6).blockingFirst()).size());
    }
}
