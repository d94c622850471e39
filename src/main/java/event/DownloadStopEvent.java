package event;

/**
 * Posted when the store's own update download stops (paused or failed); the force-update dialog
 * lets the user act again.
 */
public class DownloadStopEvent {
}
