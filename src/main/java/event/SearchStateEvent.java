package event;

/**
 * The search box became active or inactive; recommend asks for the recommend part of the overlay.
 */
public class SearchStateEvent {
    private boolean active;
    private boolean recommend;

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isRecommend() {
        return recommend;
    }

    public void setRecommend(boolean recommend) {
        this.recommend = recommend;
    }
}
