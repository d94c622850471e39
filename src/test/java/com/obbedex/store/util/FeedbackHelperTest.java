/*
 * Checks the feedback link in two stages. Launched cold through Start.launch, the link must leave
 * a LoginDialog among the shown dialogs. After a password sign-in, the same link handed to
 * AppLinkHandler.handleUri must raise DeepLinkTest.channels() by exactly one.
 */
package com.obbedex.store.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import com.obbedex.store.DeepLinkTest;
import com.obbedex.store.Start;
import com.obbedex.store.StoreManager;
import com.obbedex.store.base.AppLinkHandler;
import com.obbedex.store.user.login.LoginDialog;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** mumu://emulator/feedback asks a guest to sign in; a signed-in user gets feedback/link's page (on the host PC). */
@RunWith(RobolectricTestRunner.class)
public class FeedbackHelperTest {

    @Test
    public void feedbackLinkSignsInThenOpensTheFeedbackPage() throws Exception {
        Activity activity = Start.launch("mumu://emulator/feedback?from=w7"); // through the manifest's VIEW filter
        Start.idle(1000);
        Intent feedback = new Intent(Intent.ACTION_VIEW, Uri.parse("mumu://emulator/feedback?from=w7"));
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof LoginDialog)); // before the first-launch dialog

        // System.nanoTime gives each run a new user name. blockingFirst returns only after the
        // login observable emits, so the profile is in place before the link is handled again.
        StoreManager.getLoginInfo().loginWithPassword("feedback-" + System.nanoTime(), "pw").blockingFirst();
        // The count is read just before the second handling, so anything the cold launch did is
        // not counted.
        int before = DeepLinkTest.channels();
        AppLinkHandler.handleUri(activity, feedback);
        Start.idle(2000);
        assertEquals(before + 1, DeepLinkTest.channels());
    }
}
