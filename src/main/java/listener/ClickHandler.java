package listener;

/**
 * Callback that receives one value from a view helper (for the top bar's manage button: true while hovered).
 */
public interface ClickHandler {
    void handle(Object value);
}
