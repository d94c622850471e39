package event;

import com.obbedex.store.data.AppData;

/**
 * The first hot-search app, posted for the top bar's search hint (its icon and hint text).
 */
public class HotSearchEvent {
    private AppData item;

    public AppData getItem() {
        return item;
    }

    public void setItem(AppData item) {
        this.item = item;
    }
}
