package events;

/**
 * Posted on the EventBus when a session starts (login or restore), before the profile itself.
 */
public class LoginEvent {
    private final String message;

    public LoginEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
