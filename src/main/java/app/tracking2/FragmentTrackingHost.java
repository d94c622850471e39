/*
 * Activity hook that lets fragments, not the activity, report page views.
 */
package app.tracking2;

public interface FragmentTrackingHost extends ScreenProvider
{
    public abstract boolean isScreenTrackingEnabled();
}
