/*
 * Records at class load which AndroidX widget and fragment classes can be found, in public static
 * flags that guard type checks and reflection. The static block sets these flags and caches
 * ViewPager, SwipeRefreshLayout and the FragmentActivity mFragments field. loadViewPagerItems
 * later resolves ViewPager's private page list and its ItemInfo fields on demand. The is* methods
 * combine a flag with an instanceof test, so a cleared flag makes them return false.
 */
package app.util;

import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public abstract class SupportLibraryReflection {

    public static boolean recyclerViewAvailable = true;
    public static boolean childPositionAvailable = true;

    public static boolean viewPagerAvailable = true;
    public static Class viewPagerClass;
    public static Field viewPagerItemsField;
    /**
     * Set true only after all four ViewPager reflection steps in loadViewPagerItems succeed. Check
     * it before using viewPagerItemsField, itemObjectField or itemPositionField.
     */
    public static boolean itemsFieldReady = false;
    public static Field itemObjectField;
    public static Field itemPositionField;

    /**
     * isRecyclerView reads these two fields, and while adapterClassReady is false it skips the
     * adapterClass comparison.
     */
    public static boolean adapterClassReady = false;
    public static Class adapterClass;
    public static Method lookupMethod;

    public static boolean swipeRefreshAvailable = true;
    public static Class swipeRefreshClass;

    public static boolean alertDialogAvailable = true;

    public static boolean fragmentActivityAvailable = true;
    public static Field fragmentsField;
    public static boolean fragmentAvailable = true;

    // Each block loads a support library class; a missing library clears its flag
    static {
        try {
            Class.forName(RecyclerView.class.getName());
            // A RecyclerView without getChildAdapterPosition(View) clears only
            // childPositionAvailable and leaves recyclerViewAvailable true.
            RecyclerView.class.getDeclaredMethod("getChildAdapterPosition", View.class);
        } catch (ClassNotFoundException e) {
            recyclerViewAvailable = false;
            childPositionAvailable = false;
        } catch (NoSuchMethodException e) {
            childPositionAvailable = false;
        }

        try {
            Class.forName(SwipeRefreshLayout.class.getName());
            swipeRefreshClass = SwipeRefreshLayout.class;
        } catch (ClassNotFoundException e) {
            swipeRefreshAvailable = false;
        }

        try {
            Class.forName(ViewPager.class.getName());
            viewPagerClass = ViewPager.class;
        } catch (ClassNotFoundException e) {
            viewPagerAvailable = false;
            viewPagerClass = null;
        }

        try {
            Class.forName(AlertDialog.class.getName());
        } catch (ClassNotFoundException e) {
            alertDialogAvailable = false;
        }

        try {
            Class.forName(FragmentActivity.class.getName());
            // A missing mFragments field leaves fragmentActivityAvailable true and fragmentsField
            // null, so both must be checked.
            fragmentsField = FragmentActivity.class.getDeclaredField("mFragments");
        } catch (ClassNotFoundException e) {
            fragmentActivityAvailable = false;
        } catch (NoSuchFieldException e) {
            fragmentsField = null;
        }

        try {
            Class.forName(Fragment.class.getName());
        } catch (ClassNotFoundException e) {
            fragmentAvailable = false;
        }
    }

    public static void loadViewPagerItems() {

        // Tries the lookup again when the static block did not cache ViewPager. A failure here is
        // only logged, and viewPagerClass stays null, so the field lookup below is skipped.
        if (viewPagerClass == null) {
            try {
                Class.forName(ViewPager.class.getName());
                viewPagerClass = ViewPager.class;
            } catch (ClassNotFoundException e) {
                Logger.logDebug("DA.Exception",e.getLocalizedMessage());
            }
        }

        // Any exception leaves itemsFieldReady false, so the next call retries, but fields found
        // before the failure stay assigned. Once itemsFieldReady is true, later calls do nothing.
        if (!itemsFieldReady && viewPagerClass != null) {
            try {
                viewPagerItemsField = viewPagerClass.getDeclaredField("mItems");
                viewPagerItemsField.setAccessible(true);

                // ViewPager.ItemInfo
                Class itemInfoClass = Class.forName("androidx.viewpager.widget.ViewPager$ItemInfo");
                itemObjectField = itemInfoClass.getDeclaredField("object");
                itemPositionField = itemInfoClass.getDeclaredField("position");
                itemObjectField.setAccessible(true);
                itemPositionField.setAccessible(true);

                itemsFieldReady = true;
            } catch (Exception e) {
                Logger.logDebug("DA.Exception",e.getLocalizedMessage());
            }
        }
    }


    public static boolean isFragment(Object component) {
        return fragmentAvailable && component instanceof Fragment;
    }

    public static boolean isViewPager(Object component) {
        return viewPagerAvailable && component instanceof ViewPager;


    }

    /**
     * A null component returns false only while adapterClassReady is false; otherwise getClass is
     * called on it. The second test compares the exact class, so a subclass of adapterClass does
     * not match.
     */
    public static boolean isRecyclerView(Object component) {
        return (recyclerViewAvailable && component instanceof RecyclerView)
                || (adapterClassReady && component.getClass() == adapterClass);
    }

}
