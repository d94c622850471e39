package event;

/**
 * A keyword picked from the search overlay, to be put into the search box.
 */
public class SearchKeywordEvent {
    private String keyword;

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
