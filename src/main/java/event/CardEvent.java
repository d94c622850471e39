package event;

/**
 * Posted on the EventBus after the web cookies were fetched and written to WebView; carries the
 * cookie list serialized as JSON for the pages that asked for it.
 */
public class CardEvent {
    private String cookies;

    public String getCookies() {
        return cookies;
    }

    public void setCookies(String cookies) {
        this.cookies = cookies;
    }
}
