package event;

/**
 * Shows or hides the top bar's floating banner (the navigation-bar label).
 */
public class StateEvent {
    private boolean visible;

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
