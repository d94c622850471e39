package event;

/**
 * Asks the main screen to show (with or without the recommend part) or to hide the search results.
 */
public class SearchEvent {
    private boolean show;
    private boolean recommended;

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public boolean isRecommended() {
        return recommended;
    }

    public void setRecommended(boolean recommended) {
        this.recommended = recommended;
    }
}
