package flags;

import com.obbedex.store.StoreManager;
import com.obbedex.store.util.AccountPrefs;

/**
 * Flags that follow the novice (privacy) policy agreement. Agreeing turns the features on and
 * leaves a pending mark that the boot receiver hands on to StoreSettings once per process.
 */
public class FeatureFlags {
    private static volatile boolean pending = false;

    /** Called when the novice policy agreement broadcast arrives. */
    public static void onNoviceAgreed() {
        AccountPrefs.INSTANCE.setPrivacyPolicyAgreed(StoreManager.getApplication(), true);
        pending = true;
    }

    /** True once the user has agreed to the novice policy. */
    public static boolean isEnabled() {
        return AccountPrefs.INSTANCE.isPrivacyPolicyAgreed(StoreManager.getApplication());
    }

    public static boolean isPending() {
        return pending;
    }

    public static void clearPending() {
        pending = false;
    }
}
