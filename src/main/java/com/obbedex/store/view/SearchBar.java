/*
 * Provides an autocomplete search field that asks a presenter for hot searches, categories and
 * mixed suggestions, and relays its state and the results to other screens through the default
 * EventBus. Each edit runs afterTextChanged, which either requests suggestions for the current
 * text or falls back to the local history and recommendation lists held by the inner adapter. The
 * presenter reaches this view only through setPresenter, and getSearchRecommend in initView
 * already dereferences it, so it must be set by then. Submitting resolves a query from the text,
 * or from the hint when the text is empty, opens the search screen and puts the query at the front
 * of a history of at most three entries. EventBus registration in initView is paired with
 * unregistration in onDetachedFromWindow.
 */
package com.obbedex.store.view;

import app.search.ui.SearchPresenter;
import app.search.ui.SearchPresenterImpl;
import app.search.ui.SearchView;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import com.obbedex.store.StoreManager;
import com.obbedex.store.base.AppDetailNavigator;
import com.obbedex.store.data.AppData;
import com.obbedex.store.user.login.ViewHelper;
import com.obbedex.store.util.ActivityUtil;
import com.obbedex.store.util.TextStrokeUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import event.SearchStateEvent;
import event.SearchHistoryEvent;
import event.SearchSuggestEvent;
import event.HideSearchEvent;
import event.SearchKeywordEvent;
import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.RxLifecycle;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.Observable;

public class SearchBar extends AppCompatAutoCompleteTextView implements SearchView, TextWatcher,
        TextView.OnEditorActionListener, PopupWindow.OnDismissListener {
    SearchAdapter adapter;
    String keyword;
    PopupWindow popup;
    /**
     * Assigned only by setPresenter; onDetachedFromWindow is the only place that checks it for
     * null before use.
     */
    SearchPresenter presenter;
    boolean suppressSearch = false;
    /**
     * One-shot switch read by onDismiss: while false, the next dismissal keeps focus and then
     * restores this to true.
     */
    boolean clearFocusOnDismiss = true;

    public SearchBar(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }


    public SearchBar(Context context, AttributeSet attr, int style) {
        super(context, attr, style);
        initView(context);
    }

    @Override
    public void setPresenter(Object p) {
        // Unchecked cast: an argument that does not implement SearchPresenter throws
        // ClassCastException here.
        presenter = (SearchPresenter) p;
    }

    private void initView(Context context) {
        // The new presenter is not stored here; the field is filled only through setPresenter,
        // which getSearchRecommend relies on a few lines below.
        new SearchPresenterImpl(this, StoreManager.getAppComponent());
        context.getResources();
        adapter = new SearchAdapter(context);
        addTextChangedListener(this);
        setOnEditorActionListener(this);
        getSearchRecommend();
        // Unregistering first means a second initView on the same instance does not register
        // twice, which EventBus rejects with an exception.
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().register(this);
        TextStrokeUtils.setLightStroke(this);
    }

    /**
     * Requests whichever source is empty: loadCategories when the local history is empty and
     * getHotSearch when there are no recommendations. Only when at least one list already has
     * content does it refresh the popup and announce an active recommendation state. With a fresh
     * adapter the history is empty and recommends is null, so both requests fire and nothing is
     * posted.
     */
    private void getSearchRecommend() {
        boolean hasLocalContent = false;
        List<String> history = adapter.history;
        if (history != null && !history.isEmpty()) {
            hasLocalContent = true;
        } else {
            presenter.loadCategories();
        }

        List<String> recommends = adapter.recommends;
        if (recommends != null && !recommends.isEmpty()) {
            hasLocalContent = true;
        } else {
            presenter.getHotSearch();
        }

        if (hasLocalContent) {
            refreshPopup(false);

            // postSearchState calls loadCategories again, so with empty history and cached
            // recommendations that request is made twice.
            postSearchState(true, true);
        }

    }

    /**
     * Every state broadcast, active or not, also asks the presenter to reload categories.
     */
    private void postSearchState(boolean show, boolean recommend) {
        SearchStateEvent event = new SearchStateEvent();
        event.setActive(show);
        event.setRecommend(recommend);
        EventBus.getDefault().post(event);
        presenter.loadCategories();
    }

    /**
     * Resyncs the adapter's mode with the text and leaves early when the hosting activity is
     * finishing or destroyed, or when the adapter has no rows. The adapter is only notified when
     * forced or when the mode actually flipped between search results and the history and
     * recommendation lists.
     */
    private void refreshPopup(boolean force) {
        Activity activity = ActivityUtil.getActivity(getContext());
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }

        // Read before setSearchMode so that a change of mode can be detected below.
        boolean wasSearchMode = adapter.isSearchMode();
        boolean searchMode = hasText();
        adapter.setSearchMode(searchMode);
        if (adapter.getCount() <= 0) {
            return;
        }

        boolean show;
        if (popup == null || force) {
            show = true;
        } else {
            show = false;
        }

        if (force || wasSearchMode != searchMode) {
            adapter.notifyDataSetChanged();
        }

        if (show && !searchMode) {
            hidePopup();
        }
    }

    private void hidePopup() {
    }

    /**
     * Handles every edit, including the setText calls made inside this class, and posts an active,
     * non-recommend state before anything else.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        postSearchState(true, false);

        String query;
        suppressSearch = false;
        // Empty text shows recommendations; text made only of line breaks submits the hint
        // instead; any other text shows recommendations when it is blank after trimming, or else
        // requests mixed suggestions with the argument 7. For example "\n" takes the hint path, "
        // " shows recommendations and "cam " searches for "cam " untrimmed.
        if (editable.length() > 0) {
            query = editable.toString().replace("\n", "");
            if (TextUtils.isEmpty(query)) {
                // Reached when the text held only line breaks, so the hint stands in as the query.
                query = getHint().toString();
                if (!TextUtils.isEmpty(query)) {
                    AppDetailNavigator.gotoSearch(getContext(), query, null);
                    adapter.addHistory(query);
                    this.clearFocus();
                    // Clearing the text fires this listener again with an empty editable, which
                    // reloads the recommendations through getSearchRecommend.
                    setText("");

                    SearchStateEvent event = new SearchStateEvent();
                    event.setActive(false);
                    EventBus.getDefault().post(event);
                }
            } else {
                if (editable.toString().trim().isEmpty()) {
                    getSearchRecommend();
                } else {
                    query = editable.toString();

                    // Kept untrimmed; the adapter highlights this exact string inside suggestion
                    // rows.
                    keyword = query;
                    presenter.searchMixNoLimited(query, 7);
                }

                return;
            }
        } else {
            getSearchRecommend();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }


    /**
     * The first hot search becomes the hint, which submitSearch and searchCurrentText fall back on
     * when the field is empty, and the whole list becomes the adapter's recommendation section.
     */
    @Override
    public void showHotSearch(List list) {
        if (list != null && list.size() > 0) {
            setHint((String) list.get(0));
        }
        adapter.setSearchMode(hasText());
        adapter.setRecommends(list);
        adapter.notifyDataSetChanged();

        if (popup != null) {
            hidePopup();
        }
    }

    @Override
    public <T> LifecycleTransformer<T> bindToLifecycle() {
        // Bound to an end signal that never comes, so streams pass unchanged and are not tied to
        // this view's lifecycle.
        return RxLifecycle.bind(Observable.never());
    }

    @Override
    public <T> LifecycleTransformer<T> bindUntilEvent(FragmentEvent event) {
        return null;
    }

    @Override
    public void showMoreEmptyRecommend(List list, boolean more) {
    }

    @Override
    public void showSearchResults(List list, boolean more) {
    }

    /**
     * Results that arrive after the field was cleared are dropped, so stale suggestions are not
     * broadcast once the text is gone.
     */
    @Override
    public void showSearchMixResult(String s, List list) {
        if (getText() != null) {
            if (getText().length() == 0) {
                return;
            }
        }
        SearchSuggestEvent event = new SearchSuggestEvent();
        event.setResults(list);
        event.setKeyword(s);
        EventBus.getDefault().post(event);
    }

    /**
     * The presenter's category result is broadcast as a SearchHistoryEvent and is not stored in
     * the adapter.
     */
    @Override
    public void showCategories(List list) {
        SearchHistoryEvent event = new SearchHistoryEvent();
        event.setHistory(list);
        EventBus.getDefault().post(event);
    }

    @Override
    public void showRecommend(List list, boolean more) {
    }

    @Override
    public void showLauncherRecommends(List list) {
    }

    @Override
    public void showAppDetail(AppData appData) {
    }

    /**
     * Resolves the query the same way as submitSearch and saves it through the presenter without
     * navigating. Text of only spaces is not empty before trimming, so it trims to an empty query
     * and nothing is saved, while text of only line breaks falls back to the hint.
     */
    public void searchCurrentText() {
        CharSequence charSequence = this.getText();
        String query = null;
        if (charSequence == null || charSequence.length() <= 0 || TextUtils.isEmpty(charSequence.toString().replace("\n", ""))) {
            charSequence = getHint();
            if (!TextUtils.isEmpty(charSequence)) {
                query = (String) charSequence;
            }
        } else {
            query = charSequence.toString().trim();
        }

        if (!TextUtils.isEmpty(query)) {
            presenter.saveSearchHistory(query, true);
            return;
        }

        return;
    }

    /**
     * Announces an inactive state, closes any open popup, then opens the search screen for the
     * resolved query and puts it at the front of the local history. When neither text nor hint
     * yields a query, the field is cleared instead.
     */
    public void submitSearch() {
        postSearchState(false, false);
        suppressSearch = true;

        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }

        String query = null;
        CharSequence charSequence = getText();
        // Line breaks alone count as empty, so the hint is used; otherwise the trimmed text is the
        // query.
        if (charSequence == null || charSequence.length() <= 0 || TextUtils.isEmpty(charSequence.toString().replace("\n", ""))) {
            charSequence = getHint();
            if (!TextUtils.isEmpty(charSequence)) {
                query = (String) charSequence;
            }
        } else {
            query = charSequence.toString().trim();
        }

        if (!TextUtils.isEmpty(query)) {
            AppDetailNavigator.gotoSearch(getContext(), query, null);
            adapter.addHistory(query);
        } else {
            setText("");
        }
    }

    /**
     * True only when something other than spaces and line breaks is present, so "  \n" counts as
     * empty.
     */
    boolean hasText() {
        return !TextUtils.isEmpty(getText().toString().trim().replace("\n", ""));
    }


    /**
     * Releases what initView and the presenter set up; the unregister pairs with the register in
     * initView so a detached view stops receiving events.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (presenter != null) {
            presenter.dispose();
        }

        if (popup != null) {
            popup.dismiss();
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * Forgets the closed popup so that refreshPopup treats the next one as new.
     */
    @Override
    public void onDismiss() {
        popup = null;
        if (clearFocusOnDismiss) {
            clearFocus();
            return;
        }
        clearFocusOnDismiss = true;
    }

    /**
     * Acts only on an ENTER key-down event when the text is not just line breaks; editor actions
     * delivered without a KeyEvent return false and are left to default handling. Returning true
     * consumes the key.
     */
    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        if (keyEvent == null) {
            return false;
        }
        if (keyEvent.getAction() != KeyEvent.ACTION_DOWN || keyEvent.getKeyCode() != KeyEvent.KEYCODE_ENTER || TextUtils.isEmpty(getText().toString().replace("\n", ""))) {
            return false;
        }
        submitSearch();

        // The keyword is read after submitSearch and trimmed, matching the query submitted
        // inside submitSearch.
        keyword = getText().toString().trim();
        // Besides the local history entry made in submitSearch, the query is also saved through
        // the presenter.
        presenter.saveSearchHistory(keyword, true);
        return true;
    }

    /**
     * Runs on the main thread because it changes focus and the soft keyboard.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(HideSearchEvent hideSearchEvent) {
        if (hideSearchEvent == null) {
            return;
        }

        if (hideSearchEvent.getOnlyHideSoftInput()) {
            ViewHelper.hideKeyboard(this);
        } else {
            ViewHelper.clearFocusAndHideKeyboard(this);
        }
    }

    /**
     * setText keeps this view's text watcher attached, so afterTextChanged fires and requests
     * suggestions for the new keyword.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SearchKeywordEvent searchKeywordEvent) {
        if (!TextUtils.isEmpty(searchKeywordEvent.getKeyword())) {
            setText(searchKeywordEvent.getKeyword());
        }
    }

    /**
     * Gaining focus refreshes the popup and announces an active recommendation state; losing focus
     * only posts an inactive state, without reloading categories.
     */
    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (focused) {
            refreshPopup(false);

            postSearchState(true, true);
            return;
        }

        SearchStateEvent event = new SearchStateEvent();
        event.setActive(false);
        EventBus.getDefault().post(event);
        return;
    }

    /**
     * Detaches the text watcher around setText so no suggestion request or recommendation reload
     * runs for the new text; the query is only saved through searchCurrentText.
     */
    public void setSearchText(CharSequence charSequence) {
        removeTextChangedListener(this);
        setText(charSequence);
        addTextChangedListener(this);
        searchCurrentText();
    }

    /**
     * Feeds the dropdown with two row layouts: in search mode one row per search result; otherwise
     * a history section then a recommendation section, each led by a header row whose item is an
     * Integer passed to TextView.setText as a resource id. A section with no entries gets no
     * header.
     */
    class SearchAdapter extends BaseAdapter {
        private final int listCapacity = 5;
        /**
         * One-element out-parameter shared by getItem and getView; each getItemAt call overwrites
         * the kind it holds.
         */
        int[] itemKind = new int[1];
        private final int typeHeader = 0;
        int highlightColor;
        private final int typeHistory = 2;
        private final int typeItem = 1;
        private final int typeSuggestion = 3;
        List<String> history = new ArrayList<String>();
        int normalColor;
        List<String> recommends;
        List<String> searchResults = new ArrayList<>(5);
        boolean searchMode = false;
        /**
         * Built from normalColor, so the matched part of a suggestion is drawn in the normal color
         * against a highlight-colored remainder.
         */
        ForegroundColorSpan highlightSpan;

        SearchAdapter(Context context) {
            Resources r = context.getResources();
            this.normalColor = r.getColor(2131099890);
            this.highlightColor = r.getColor(2131100100);
            this.highlightSpan = new ForegroundColorSpan(this.normalColor);
        }

        /**
         * Moves a repeated query to the front rather than duplicating it, then trims to three
         * entries. For example [a, b, c] plus b gives [b, a, c]; adding d then gives [d, b, a, c],
         * trimmed to [d, b, a].
         */
        public void addHistory(String query) {
            if (this.history == null) {
                this.history = new ArrayList<>();
            }

            this.history.remove(query);
            this.history.add(0, query);
            limitHistory(this.history);
            notifyDataSetChanged();
        }

        // Writes the entry kind into outTypeId[0]: 0 none, 1 recommend, 2 history, 3 search result, 4 header.
        public Object getItemAt(int i, int[] outTypeId) {
            // Outside search mode the rows run: history header, history entries, recommendation
            // header, recommendation entries. With two history entries and three recommendations,
            // 0 is a header, 1 and 2 are history 0 and 1, 3 becomes 0 after subtracting 3 and is
            // the second header, and 4 to 6 map to recommendations 0 to 2; any later position
            // returns null with kind 0.
            if (searchMode) {
                outTypeId[0] = 3;
                return this.searchResults.get(i);
            }

            outTypeId[0] = 0;
            int historySize = this.history == null ? 0 : this.history.size();
            int recommendsSize = this.recommends == null ? 0 : this.recommends.size();

            if (historySize > 0 && i <= historySize) {
                if (i == 0) {
                    outTypeId[0] = 4;
                    return 2131755537;
                } else {

                    outTypeId[0] = 2;

                    return this.history.get(i - 1);
                }
            } else {

                if (historySize > 0) {
                    i -= historySize + 1;
                }

                if (recommendsSize > 0 && i <= recommendsSize) {
                    if (i == 0) {
                        outTypeId[0] = 4;
                        return 2131755232;
                    } else {
                        outTypeId[0] = 1;
                        return this.recommends.get(i - 1);
                    }
                } else {
                    return null;
                }
            }
        }

        public boolean isSearchMode() {
            return searchMode;
        }

        /**
         * Keeps the given list as the history and drops entries from the end until at most three
         * remain; the loop stops once size minus one falls below three.
         */
        public void limitHistory(List<String> list) {
            this.history = list;
            for (int size = this.history.size(); size - 1 >= 3; --size) {
                this.history.remove(size - 1);
            }
        }

        public void setRecommends(List<String> list) {
            recommends = list;
        }

        public void setSearchMode(boolean enabled) {
            this.searchMode = enabled;
        }

        /**
         * Each non-empty section adds one row for its header, so two history entries and three
         * recommendations give 3 + 4 = 7 rows, while two empty sections give 0.
         */
        @Override
        public int getCount() {
            if (searchMode) {
                return this.searchResults.size();
            }

            int historySize = this.history == null ? 0 : this.history.size();
            int recommendsSize = this.recommends == null ? 0 : this.recommends.size();


            if (historySize > 0) {
                ++historySize;
            }

            if (recommendsSize > 0) {

                ++recommendsSize;
            }

            return historySize + recommendsSize;
        }

        @Override
        public Object getItem(int i) {
            return getItemAt(i, itemKind);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Headers and positions past the end are type 0, entries are type 1, and every search-mode
         * row is type 1; getView picks the holder from this same value, and getViewTypeCount must
         * stay at two to match.
         */
        @Override
        public int getItemViewType(int i) {
            if (this.searchMode) {
                return 1;
            }

            int historySize = this.history == null ? 0 : this.history.size();

            if (historySize > 0 && i <= historySize) {
                if (i == 0) {
                    return 0;
                } else {
                    return 1;
                }
            } else {
                if (historySize > 0) {
                    i -= historySize + 1;
                }

                int recommendsSize = this.recommends == null ? 0 : this.recommends.size();

                if (recommendsSize <= 0 || i > recommendsSize) {
                    return 0;
                } else {
                    if (i == 0) {
                        return 0;
                    } else {
                        return 1;
                    }
                }
            }
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        /**
         * Creates a holder for the row type and stores it as the view tag, or reuses the tag of a
         * recycled view; the list recycles views only within the same type, so the tag matches the
         * row.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            SuggestionHolder suggestionHolder;
            View itemView;
            int itemViewType;
            HeaderHolder headerHolder;
            Object obj;
            itemViewType = this.getItemViewType(i);
            if (view == null) {
                if (itemViewType != 1) {
                    headerHolder = new HeaderHolder();
                    obj = headerHolder;
                    itemView = headerHolder.createView(viewGroup.getContext(), viewGroup);
                    headerHolder.findViews(itemView);
                    itemView.setTag(obj);
                } else {
                    suggestionHolder = new SuggestionHolder();
                    obj = suggestionHolder;
                    itemView = suggestionHolder.createView(viewGroup.getContext(), viewGroup);
                    suggestionHolder.findViews(itemView);
                    itemView.setTag(obj);
                }
            } else {
                obj = view.getTag();
                itemView = view;
            }

            if (obj instanceof HeaderHolder) {
                headerHolder = (HeaderHolder) obj;
                Object item = getItemAt(i, itemKind);

                int currentPos = i;
                // A header position's item is the Integer returned by getItemAt, which this cast
                // depends on.
                headerHolder.bind(((Integer) item).intValue(), currentPos <= 0 ? false : true);
            } else if (obj instanceof SuggestionHolder) {
                suggestionHolder = (SuggestionHolder) obj;
                Object item = getItemAt(i, itemKind);
                suggestionHolder.bind((String) item, itemKind[0]);
            }

            return itemView;
        }

        final SearchBar getSearchBar() {
            return SearchBar.this;
        }

        class HeaderHolder {
            TextView label;

            View createView(Context context, ViewGroup viewGroup) {
                return LayoutInflater.from(context).inflate(2131558528, viewGroup, false);
            }

            void findViews(View view) {
                label = (TextView) view.findViewById(2131363048);
            }

            void bind(int titleRes, boolean notFirst) {
                label.setText(titleRes);
            }
        }

        class SuggestionHolder {
            TextView label;

            SuggestionHolder() {
            }

            View createView(Context context, ViewGroup viewGroup) {
                return LayoutInflater.from(context).inflate(2131558552, viewGroup, false);
            }

            void findViews(View view) {
                // The inflated suggestion layout's root view is the label itself.
                label = (TextView) view;
            }

            /**
             * Search results containing the keyword get a span over its first occurrence; the
             * label is drawn in highlightColor and the span recolors just the match. For "photo
             * editor" with keyword "edit", the span covers characters 6 to 10.
             */
            void bind(String text, int kind) {
                if (kind == 3 && !TextUtils.isEmpty(keyword)) {
                    int index = text.indexOf(keyword);
                    if (index > -1) {
                        SpannableStringBuilder builder = new SpannableStringBuilder(text);
                        builder.setSpan(highlightSpan, index, index + getSearchBar().keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        label.setText(builder);
                    } else {
                        label.setText(text);
                    }
                    label.setTextColor(highlightColor);

                } else {
                    label.setText(text);
                    label.setTextColor(normalColor);
                }
            }
        }
    }
}
