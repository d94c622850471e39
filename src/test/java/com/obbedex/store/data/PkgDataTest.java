/*
 * Checks that PkgData identity follows the id and not the attached AppData, so a record put in a
 * HashSet is still found when an equal copy carries an AppData. Config.NONE with a plain
 * Application keeps the store's manifest and application class out of the test.
 */
package com.obbedex.store.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.HashSet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A PkgData's identity for sets and maps. */
@RunWith(RobolectricTestRunner.class)
@Config(manifest = Config.NONE, application = android.app.Application.class)
public class PkgDataTest {

    @Test
    public void anAttachedAppDataKeepsTheRecordInASet() {
        PkgData pkg = new PkgData();
        pkg.setId(3);
        HashSet<PkgData> set = new HashSet<>(Collections.singleton(pkg));
        PkgData same = new PkgData();
        same.setId(3);
        AppData app = new AppData();
        app.setAppId(9);
        same.setAppData(app);
        assertEquals(pkg, same);
        // HashSet.contains needs equal hash codes as well as equals, so this fails if AppData
        // takes part in hashCode even when equals ignores it.
        assertTrue(set.contains(same));
    }
}
