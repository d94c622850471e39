/*
 * Returns true only when the reference is null, and it never dereferences obj.
 */
package app.util;

public abstract class NullCheck {

    public static boolean isNull(Object obj) {
        return obj == null;
    }
}
