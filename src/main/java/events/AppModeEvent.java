package events;

/**
 * Posted on the EventBus when the store switches its list mode; APPOINTMENT makes the
 * my-appointments page reload.
 */
public class AppModeEvent {
    public static final int APPOINTMENT = 1;

    public final int mode;

    public AppModeEvent(int mode) {
        this.mode = mode;
    }
}
