/*
 * Reads and writes shared login records through a content provider at a fixed content URI, using
 * the application context held by StoreManager. addGameUser inserts a profile with its token
 * encrypted by EncryptionUtils. queryAllGameUsers reads rows back into LoginAccount objects with
 * the token decrypted, and deleteGameUser and updateMobile target rows by the user_id column. Each
 * operation first gets the ContentResolver and URI and returns quietly when either is null.
 * Exceptions are caught, not thrown, so callers see failure only as a null list or no effect.
 */
package app.login.share;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.obbedex.store.StoreManager;
import com.obbedex.store.data.UserProfile;
import com.obbedex.store.util.EncryptionUtils;

import io.sentry.android.core.SentryLogcatAdapter;

import java.util.ArrayList;

public class LoginShareManager {



    /**
     * The class keeps no fields, so every call looks up the resolver and URI again.
     */
    public final static LoginShareManager instance = new LoginShareManager();

    public void addGameUser(UserProfile loginDetail) {
        final ContentResolver resolver = getResolver();
        final Uri uri = getLoginUri();

        if (resolver == null || uri == null) {
            return;
        }

        // Rows are written only for profiles with a non-empty token, which is stored encrypted.
        if (loginDetail == null || TextUtils.isEmpty(loginDetail.getToken())) {
            return;
        }

        Log.d("ShareLoginMgr", "add game user: platformUserId = " + loginDetail.getPlatformUserId());
        final ContentValues values = new ContentValues();
        try {
            // These column names must match the ones read back in queryAllGameUsers; user_id holds
            // the platform user id and game_user_id holds the profile's user id.
            values.put("game_user_id", loginDetail.getUserId());
            values.put("user_id", loginDetail.getPlatformUserId());
            values.put("mobile", loginDetail.getAccount());
            // Write time in milliseconds since the epoch.
            values.put("timestamp", System.currentTimeMillis());
            values.put("platform_token", EncryptionUtils.encrypt(loginDetail.getToken()));
            resolver.insert(uri, values);
        } catch (Exception e) {
            // Any failure, including one from encryption, is logged and the insert is dropped.
            SentryLogcatAdapter.i("ShareLoginMgr", "add game user fail: platformUserId = " + loginDetail.getPlatformUserId());
            e.printStackTrace();
        }
    }

    /**
     * Returns null while no application context is available, which turns every operation into a
     * no-op.
     */
    public ContentResolver getResolver() {
        Context context = StoreManager.getApplication();
        if (context == null) {
            return null;
        }
        return context.getContentResolver();
    }

    public Uri getLoginUri() {
        try {
            return Uri.parse("content://com.obbedex.store.login.provider/login");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns a raw ArrayList of LoginAccount, or null in these cases: no resolver or URI, no
     * cursor from the provider, no row left after decryption, or an exception from the query. A
     * non-null result is never empty.
     */
    public ArrayList queryAllGameUsers() {
        final ContentResolver resolver = getResolver();
        final Uri uri = getLoginUri();
        if (resolver == null || uri == null) {
            return null;
        }

        Cursor cursor = null;
        ArrayList result = null;
        try {
            // Null projection and selection ask for every column of every row.
            cursor = resolver.query(uri, null, null, null, null);
            if (cursor != null) {
                result = new ArrayList(1);

                while (cursor.moveToNext()) {
                    LoginAccount account = new LoginAccount();
                    // A missing column gives -1 and leaves the field at its default, e.g. userId 0
                    // or mobile null.
                    int userIdIndex = cursor.getColumnIndex("user_id");
                    if (userIdIndex != -1) {
                        account.setUserId(cursor.getInt(userIdIndex));
                    }

                    int mobileIndex = cursor.getColumnIndex("mobile");
                    if (mobileIndex != -1) {
                        account.setMobile(cursor.getString(mobileIndex));
                    }

                    int gameUserIdIndex = cursor.getColumnIndex("game_user_id");
                    if (gameUserIdIndex != -1) {
                        account.setGameUserId(cursor.getString(gameUserIdIndex));
                    }

                    try {
                        int platformTokenIndex = cursor.getColumnIndex("platform_token");
                        // A row without a platform_token column is still kept, with a null login
                        // key.
                        if (platformTokenIndex != -1) {
                            String platformToken = cursor.getString(platformTokenIndex);
                            account.setLoginKey(EncryptionUtils.decrypt(platformToken));
                        }
                    } catch (Exception e) {
                        // a row whose token cannot be read is skipped
                        e.printStackTrace();
                        continue;
                    }

                    result.add(account);
                }
                // An empty result is reported as null, so callers need to check only for null.
                if (result.isEmpty()) {
                    return null;
                }
            }
        } catch (Exception e1) {
            SentryLogcatAdapter.i("ShareLoginMgr", "queryAll game info: fail");
            e1.printStackTrace();
            // A failure partway through also throws away rows already read.
            result = null;
        } finally {
            // Closing happens in finally, so the cursor is released on the early empty return and
            // on errors too.
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * Deletes every row whose user_id equals the given platform id. Ids of zero or below are
     * ignored.
     */
    public void deleteGameUser(int platformUserId) {
        final ContentResolver resolver = getResolver();
        final Uri uri = getLoginUri();
        if (resolver == null || uri == null) {
            return;
        }

        if (platformUserId <= 0) {
            return;
        }

        try {
            String where = "user_id = ?";
            // The id is bound as a string selection argument, not concatenated into the where
            // clause.
            String[] selectionArg = new String[]{"" + platformUserId};
            resolver.delete(uri, where, selectionArg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the mobile column on rows matching the platform id. A null mobile is written as null,
     * and a non-positive id updates nothing.
     */
    public void updateMobile(String mobile, int platformUserId) {
        final ContentResolver resolver = getResolver();
        final Uri uri = getLoginUri();
        if (resolver == null || uri == null) {
            return;
        }

        try {
            ContentValues values = new ContentValues();
            values.put("mobile", mobile);
            if (platformUserId > 0) {
                String where = "user_id = ?";
                String[] selectionArg = new String[]{"" + platformUserId};
                int result = resolver.update(uri, values, where, selectionArg);
                // The logged result is the number of rows the provider reports as updated.
                SentryLogcatAdapter.i("ShareLoginMgr", "updateMobile: platformUserId = " + platformUserId + "; result = " + result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
