package event;

/**
 * Asks the app detail page to scroll to one of its articles: posted when an announcement or a
 * special activity is tapped, carrying the article id.
 */
public class ActivityEvent {
    private final int articleId;

    public ActivityEvent(int articleId) {
        this.articleId = articleId;
    }

    public int getArticleId() {
        return articleId;
    }
}
