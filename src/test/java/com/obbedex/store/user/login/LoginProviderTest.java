/*
 * Writes rows to the shared-login content provider through the resolver, as another app would, and
 * reads them back with LoginShareManager. An insert while signed out also signs the store in with
 * the row's token, while an insert while signed in only stores the row. A delete with no selection
 * removes every row. Each test first registers the provider for its authority so the resolver
 * calls reach it.
 */
package com.obbedex.store.user.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import app.login.share.LoginAccount;
import app.login.share.LoginShareManager;
import com.obbedex.store.StoreManager;
import com.obbedex.store.data.remote.ApiClient;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Another app writes its sign-in to the shared-login provider; LoginShareManager reads, updates and deletes it. */
@RunWith(RobolectricTestRunner.class)
public class LoginProviderTest {

    @Test
    public void insertWhileSignedOutRestoresTheSignInAndRowsRoundTrip() throws Exception {
        Robolectric.setupContentProvider(LoginProvider.class, "com.obbedex.store.login.provider");
        // The token comes straight from the API without going through StoreManager, so the store
        // is still signed out.
        String token = ApiClient.INSTANCE.getApi().loginWithPws("user43", "secret").blockingFirst().getToken();
        assertFalse(StoreManager.getLoginInfo().isLoggedIn());

        Uri uri = Uri.parse("content://com.obbedex.store.login.provider/login");
        ContentValues row = new ContentValues();
        row.put("user_id", 4301);
        row.put("mobile", "13700004301");
        row.put("platform_token", token);
        row.put("timestamp", 1L);
        // Signed out, this insert signs the store in with platform_token.
        RuntimeEnvironment.getApplication().getContentResolver().insert(uri, row);
        assertTrue(StoreManager.getLoginInfo().isLoggedIn());
        assertEquals(token, StoreManager.getLoginInfo().getProfile().getToken());

        // Reusing the same ContentValues carries mobile and platform_token over into the second
        // row.
        row.put("user_id", 4302);   // signed in: only stored
        row.put("game_user_id", "g4302");
        row.put("timestamp", 2L);
        RuntimeEnvironment.getApplication().getContentResolver().insert(uri, row);
        // Two rows exist now, so a count of 1 shows the limit took effect.
        try (Cursor one = RuntimeEnvironment.getApplication().getContentResolver()
                .query(Uri.withAppendedPath(uri, "1"), null, null, new String[] {"1"}, null)) {
            assertEquals(1, one.getCount());   // the first selection argument is the LIMIT
        }

        LoginShareManager share = LoginShareManager.instance;
        // Changes the mobile only on the row whose user id is 4301.
        share.updateMobile("13700009999", 4301);
        List<LoginAccount> accounts = share.queryAllGameUsers();   // newest first
        // Timestamp 2 is newer than 1, so the second row comes first.
        assertEquals("g4302", accounts.get(0).getGameUserId());
        assertEquals(4301, accounts.get(1).getUserId());
        assertEquals("13700009999", accounts.get(1).getMobile());   // shown masked on the history page
        assertEquals(token, accounts.get(1).getLoginKey());         // the history page signs in with it
        // With both rows deleted, the query returns null rather than an empty list.
        share.deleteGameUser(4302);
        share.deleteGameUser(4301);
        assertNull(share.queryAllGameUsers());
    }

    @Test
    public void deleteWithoutSelectionArgumentsClearsTheRecords() throws Exception {
        Robolectric.setupContentProvider(LoginProvider.class, "com.obbedex.store.login.provider");
        StoreManager.getLoginInfo().loginWithPassword("user43-clear", "secret").blockingFirst();   // signed in: only stored
        Uri uri = Uri.parse("content://com.obbedex.store.login.provider/login");
        ContentValues row = new ContentValues();
        row.put("user_id", 4311);
        row.put("game_user_id", "g4311");
        row.put("timestamp", 1L);
        RuntimeEnvironment.getApplication().getContentResolver().insert(uri, row);
        // A null selection removes every row. The count is 1 because this test inserted a single
        // row.
        assertEquals(1, RuntimeEnvironment.getApplication().getContentResolver().delete(uri, null, null));
        assertNull(LoginShareManager.instance.queryAllGameUsers());
    }
}
