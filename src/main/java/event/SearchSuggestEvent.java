package event;

import java.util.List;

/**
 * Live suggestions for the keyword typed in the search box.
 */
public class SearchSuggestEvent {
    private List results;
    private String keyword;

    public List getResults() {
        return results;
    }

    public void setResults(List results) {
        this.results = results;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
