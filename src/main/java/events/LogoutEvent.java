package events;

/**
 * Posted on the EventBus after the session is cleared, right after the empty UserProfile.
 */
public class LogoutEvent {
}
