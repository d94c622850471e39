package event;

import java.util.List;

/**
 * The search history and category rows shown under an empty search box.
 */
public class SearchHistoryEvent {
    private List history;

    public List getHistory() {
        return history;
    }

    public void setHistory(List history) {
        this.history = history;
    }
}
