/*
 * Callbacks for search queries, retries, cancels, item taps and page changes.
 */
package app.search.ui;

public interface SearchActionListener {

    void onQuery(String query);

    void onRetry();

    void onCancel();

    void onItemClick(int position);

    void onPageSelected(int position);

}
