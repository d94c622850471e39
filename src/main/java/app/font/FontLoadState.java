/*
 * Holds a class-wide loaded flag, false by default, read through isLoaded().
 */
package app.font;

public abstract class FontLoadState {
    private static boolean loaded = false;

    public static boolean isLoaded() {
        return loaded;
    }
}
