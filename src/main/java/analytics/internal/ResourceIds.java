/*
 * Exposes one fixed integer resource id, set in a static initializer.
 */
package analytics.internal;

public abstract class ResourceIds {
    public static final int resourceId;

    static {
        resourceId = 2131230952;
    }
}
