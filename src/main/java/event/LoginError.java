package event;

/**
 * Posted on the EventBus when a request fails with a login error code (the server's code and message).
 */
public class LoginError {
    private final String message;
    private final int code;

    public LoginError(String message, int code) {
        this.message = message;
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public int getCode() {
        return code;
    }
}
