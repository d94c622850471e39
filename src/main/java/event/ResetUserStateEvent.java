package event;

/**
 * Tells the user tab to show the logged-out state again.
 */
public class ResetUserStateEvent {
}
