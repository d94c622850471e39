/*
 * Exposes four view ids from the app's generated R class as public static final ints, assigned
 * once in a static initializer.
 */
package analytics.internal;

import com.obbedex.store.R;

public abstract class ButtonIds {
    public static final int firstId;
    public static final int secondId;
    public static final int thirdId;
    public static final int fourthId;
    static {
        firstId = R.id.da_action0;
        secondId = R.id.da_action0_2;
        thirdId = R.id.da_actions;
        fourthId = R.id.da_action_divider;
    }
}
