/*
 * Lets a page supply its own title, URL and extra event properties.
 */
package app.tracking2;

import java.util.Map;

public interface ScreenProvider
{
    public abstract String getScreenTitle();
    public abstract String getScreenUrl();
    public abstract Map getTrackProperties();
}
