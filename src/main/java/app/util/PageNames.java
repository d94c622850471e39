package app.util;

import android.app.Activity;
import android.view.View;
import android.view.ViewParent;

/**
 * Names that the analytics tracker and the visual A/B editor give pages and views: a page is
 * its activity's class name, a view is its path of class names and child indexes from the
 * activity's content root (with its id name when it has one).
 */
public final class PageNames {

    private PageNames() {
    }

    public static String getPageName(Activity activity) {
        return activity == null ? "" : activity.getClass().getCanonicalName();
    }

    /**
     * The page name plus the activity's identity, so two instances of one activity differ.
     */
    public static String getPageUniqueId(Activity activity) {
        return activity == null ? "" : getPageName(activity) + "@" + Integer.toHexString(System.identityHashCode(activity));
    }

    public static boolean isCurrentPage(String pageName, Activity activity) {
        return activity != null && (getPageName(activity).equals(pageName) || getPageUniqueId(activity).equals(pageName));
    }

    /**
     * Also accepts the simple class name.
     */
    public static boolean matches(String pageName, Activity activity) {
        return activity != null && (isCurrentPage(pageName, activity) || activity.getClass().getSimpleName().equals(pageName));
    }

    /**
     * For example "FrameLayout[0]/LinearLayout[1]/TextView[2]#title".
     */
    public static String getViewId(Activity activity, View view) {
        if (view == null) {
            return "";
        }
        View root = activity != null ? activity.getWindow().getDecorView() : view.getRootView();
        StringBuilder path = new StringBuilder();
        View current = view;
        while (current != null && current != root) {
            ViewParent parent = current.getParent();
            int index = parent instanceof android.view.ViewGroup ? ((android.view.ViewGroup) parent).indexOfChild(current) : 0;
            path.insert(0, "/" + current.getClass().getSimpleName() + "[" + index + "]");
            current = parent instanceof View ? (View) parent : null;
        }
        String idName = "";
        if (view.getId() != View.NO_ID) {
            try {
                idName = "#" + view.getResources().getResourceEntryName(view.getId());
            } catch (Exception e) {
                idName = "#" + view.getId();
            }
        }
        return getPageName(activity) + path + idName;
    }
}
