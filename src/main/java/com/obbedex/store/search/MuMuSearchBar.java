/*
 * A search bar view holding a text field, a clear button, a search button and a suggestion popup;
 * a search opens a store search link and closes the host activity. It builds its own search
 * presenter, but every SearchView data callback here is empty. Text input goes through
 * onTextChanged, which cuts input to 20 characters and picks the background style, then through
 * afterTextChanged, which stores the keyword, toggles the clear button and notifies the callback.
 * updateSizes must run before the field is first tapped, because it creates the suggestion adapter
 * and popup that showSuggestions uses.
 */
package com.obbedex.store.search;

import app.install.track.InstallTracker;
import app.search.ui.SearchPresenter;
import app.search.ui.SearchPresenterImpl;
import app.search.ui.SearchView;
import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.RxLifecycle;
import com.trello.rxlifecycle2.android.FragmentEvent;
import io.reactivex.Observable;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.common.collect.ImmutableMap;
import com.obbedex.store.StoreManager;
import com.obbedex.store.R;
import com.obbedex.store.data.AppData;
import com.obbedex.store.util.ActivityUtil;
import com.obbedex.store.view.BasePopup;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

public class MuMuSearchBar extends ConstraintLayout implements SearchView, TextWatcher, View.OnClickListener,
        TextView.OnEditorActionListener,
        PopupWindow.OnDismissListener, View.OnFocusChangeListener {

    /**
     * Assigned only through setPresenter. initView creates a presenter but keeps no reference to
     * it.
     */
    private SearchPresenter presenter;

    private TextView hintView;

    private TextChangedCallback textChangedCallback;

    private SuggestPopup suggestPopup;
    private SuggestAdapter suggestAdapter;
    /**
     * Set by updateSizes as a scaled copy of the text size. It sizes the popup title and the
     * suggestion rows, not the field itself.
     */
    private float searchTextSize;
    /**
     * Set by updateSizes to 1.4 times the text size. It is the list divider, and half of it is the
     * popup's padding and line margin.
     */
    private int dividerHeight;
    private TextView searchText;
    private ImageView clearButton;
    private ImageView searchButton;
    /**
     * Non-null only while a popup opened by showSuggestions is up. It is cleared by onDismiss and
     * by search.
     */
    private PopupWindow popupWindow;
    private Bitmap popupBackground;
    /**
     * Mirrors the field text after every watched change. Suggestion rows use it to find the part
     * to highlight.
     */
    private String keyword;

    public MuMuSearchBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MuMuSearchBar(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    @Override
    public void setPresenter(Object presenter) {
        this.presenter = (SearchPresenter) presenter;
    }

    /**
     * The shorter constructors end here with 0 for the missing style arguments.
     */
    public MuMuSearchBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    /**
     * Inflation errors are only printed, which leaves the child views null. Most later methods
     * check for that before use.
     */
    private void initView(Context context) {
        new SearchPresenterImpl(this, StoreManager.getAppComponent());
        try {
            LayoutInflater inflater = LayoutInflater.from(context);
            // With attachToRoot true, inflate returns this view itself, so the background set in
            // bindViews is set on the bar.
            bindViews(inflater.inflate(R.layout.layout_mumu_search_bar, this, true));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindViews(View contentView) {
        if (contentView == null) {
            return;
        }
        contentView.setBackgroundResource(R.drawable.mumu_shape_search_bar_normal_bg);
        searchText = contentView.findViewById(R.id.searchText);
        if (searchText != null) {
            searchText.setOnEditorActionListener(this);
            searchText.setOnFocusChangeListener(this);
            searchText.setOnClickListener(this);
            // Removing the watcher first keeps it from being registered twice if binding runs
            // again.
            searchText.removeTextChangedListener(this);
            searchText.addTextChangedListener(this);
        }
        clearButton = contentView.findViewById(R.id.clearButton);
        if (clearButton != null) {
            clearButton.setOnClickListener(this);
        }
        searchButton = contentView.findViewById(R.id.searchButton);
        if (searchButton != null) {
            searchButton.setOnClickListener(this);
        }
        // Clicks on the bar itself reach the default branch of onClick and are only tracked.
        setOnClickListener(this);
    }

    private void showKeyboard() {
        if (searchText == null || getContext() == null) {
            return;
        }
        // The field is made focusable before focus is requested, since the request would fail on a
        // view that cannot take focus.
        searchText.setFocusable(true);
        searchText.setFocusableInTouchMode(true);
        searchText.requestFocus();
        InputMethodManager inputMethodManager =
                (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.showSoftInput(searchText, 0);
        }
    }

    private void search() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }

        // Uses the trimmed text, or the hint when the field is empty. For example, "  abc "
        // searches "abc", while "   " trims to empty and just clears the field.
        String keywordStr = null;
        CharSequence inputText = searchText.getText();
        if (inputText != null && inputText.length() > 0) {
            keywordStr = inputText.toString().trim();
        } else {
            CharSequence hint = searchText.getHint();
            if (!TextUtils.isEmpty(hint)) {
                keywordStr = (String) hint;
            }
        }
        if (!TextUtils.isEmpty(keywordStr)) {
            // Encoding keeps a keyword with spaces or slashes as one path segment, and the query
            // carries a fixed source label.
            String url = "mumu://store/search/" + Uri.encode(keywordStr) + "?from=桌面搜索";
            Uri uri = Uri.parse(url);
            final Intent intent = new Intent();
            intent.setData(uri);
            getContext().startActivity(intent);

            Activity activity = ActivityUtil.getActivity(getContext());
            if (activity != null) {
                // The host activity is closed right after the search screen is started, and the
                // event is sent after that.
                activity.finish();
            }
            InstallTracker.sendEvent("桌面搜索", ImmutableMap.of("关键字", keywordStr));
        } else {
            searchText.setText("");
        }
    }

    public void setKeywordAndSearch(String keyword) {
        if (searchText != null) {
            // The watcher is detached while setting the text, so no truncation, keyword update or
            // callback happens, and a keyword longer than 20 characters is searched in full.
            searchText.removeTextChangedListener(this);
            searchText.setText(keyword);
            searchText.addTextChangedListener(this);
        }
        search();
    }

    public float getSearchTextSize() {
        return searchTextSize;
    }

    public TextView getSearchTv() {
        return searchText;
    }

    public void requestFocusAndShowKeyboard() {
        if (searchText != null) {
            if (searchText instanceof EditText) {
                // Posting delays the focus request and keyboard until the current UI work is done.
                // Only an editable field is handled.
                searchText.post(new Runnable() {
                    @Override
                    public void run() {
                        showKeyboard();
                    }
                });
            }
        }
    }

    public void updateSizes(boolean isPopupSearch, int searchBarWith, int textSize) {
        // Example with textSize 20: the popup bar gets 22 for the text size, 30 for the buttons
        // and a margin of 2% of the bar width; the other bar gets 24, 31 (from 31.66) and a margin
        // of 12, and the divider is 28.
        searchTextSize = textSize * (isPopupSearch ? 1.1f : 1.2f);
        if (searchText != null) {
            searchText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }

        int searchButtonSize = (int) (textSize * (isPopupSearch ? 1.5 : 1.583));

        if (clearButton != null) {
            ViewGroup.LayoutParams layoutParams = clearButton.getLayoutParams();
            layoutParams.width = searchButtonSize;
            layoutParams.height = searchButtonSize;
            clearButton.setLayoutParams(layoutParams);
        }

        if (searchButton != null) {
            ViewGroup.MarginLayoutParams layoutParams = (MarginLayoutParams) searchButton.getLayoutParams();
            layoutParams.width = searchButtonSize;
            layoutParams.height = searchButtonSize;
            int margin = (int) (isPopupSearch ? searchBarWith * 0.02f : textSize * 0.6f);
            layoutParams.rightMargin = margin;
            searchButton.setLayoutParams(layoutParams);
        }

        dividerHeight = (int) (textSize * 1.4f);
        // Every call makes a new adapter and popup, so sizes take effect on the next popup shown.
        suggestAdapter = new SuggestAdapter(getContext());
        suggestPopup = new SuggestPopup(this, searchBarWith, 5);
    }

    /**
     * This bar only sends searches and shows no presenter data, so every SearchView callback is
     * empty.
     */
    @Override
    public void showMoreEmptyRecommend(List items, boolean hasMoreNext) {

    }

    @Override
    public void showSearchResults(List items, boolean hasMoreNext) {

    }

    @Override
    public void showSearchMixResult(String keyword, List items) {

    }

    @Override
    public void showLauncherRecommends(List items) {

    }

    @Override
    public void showAppDetail(AppData appData) {

    }

    @Override
    public void showCategories(List items) {

    }

    @Override
    public void showRecommend(List items, boolean hasMoreNext) {

    }

    @Override
    public void showHotSearch(List items) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s == null) {
            return;
        }
        // The keyword is stored for every length, but the callback is told only while the text is
        // at most 20 characters.
        keyword = s.toString();

        int length = s.length();
        // INVISIBLE rather than GONE keeps the button's space in the layout when the field is
        // empty.
        clearButton.setVisibility(length > 0 ? View.VISIBLE : View.INVISIBLE);
        if (textChangedCallback != null) {
            if (length <= 20) {
                textChangedCallback.onKeywordChanged(keyword);
            }
        }
    }

    /**
     * A view has no lifecycle to end with: bound to one that never ends, upstream passes unchanged.
     */
    @Override
    public <T> LifecycleTransformer<T> bindToLifecycle() {
        return RxLifecycle.bind(Observable.never());
    }

    public void setHintView(TextView hintView) {
        this.hintView = hintView;
    }

    @Override
    public <T> LifecycleTransformer<T> bindUntilEvent(FragmentEvent event) {
        return null;
    }

    @Override
    public void onClick(View v) {
        // The suggestion popup opens on a tap in the field, a search starts from the button, and
        // the clear button empties the field, which goes through both text watcher methods.
        switch (v.getId()) {
            case R.id.searchText: {
                showSuggestions();
            }
            break;
            case R.id.searchButton: {
                search();
            }
            break;
            case R.id.clearButton: {
                searchText.setText("");
            }
            break;
            default:
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void showSuggestions() {
        Activity activity = ActivityUtil.getActivity(getContext());
        // No popup is attached to an activity that is finishing or destroyed.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        if (popupWindow == null) {
            // The first tap creates and shows the popup. Later taps while it is open only refresh
            // the list.
            popupWindow = suggestPopup.showPopup(this);
        } else {
            suggestAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDismiss() {
        // Called when the popup is dismissed, for example by an outside touch. Clearing the
        // reference makes the next tap create a new popup.
        popupWindow = null;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only key events count. An editor action sent without a KeyEvent returns false, which
        // leaves it to the default handling.
        if (event == null) {
            return false;
        }
        // Only the key-down of Enter starts a search, so the matching key-up does not search a
        // second time.
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            search();
            return true;
        }
        return false;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        updateStyle(hasFocus, false);
    }

    private void updateStyle(boolean hasFocus, boolean isHint) {
        if (hintView != null) {
            // The hint view is shown only while the input is over length.
            int visibility = isHint ? View.VISIBLE : View.GONE;
            if (hintView.getVisibility() != visibility) {
                hintView.setVisibility(visibility);
            }
        }
        // The warning background takes priority over the focus background.
        if (isHint) {
            setBackgroundResource(R.drawable.mumu_shape_search_bar_focus_warning_bg);
        } else if (hasFocus) {
            setBackgroundResource(R.drawable.mumu_shape_search_bar_focus_bg);
        } else {
            setBackgroundResource(R.drawable.mumu_shape_search_bar_normal_bg);
        }
        requestLayout();
    }

    @Override
    public void onTextChanged(final CharSequence s, int start, int before, int count) {
        try {
            final int hintLen = 20;
            CharSequence input = searchText.getText();
            // Input over 20 characters is cut back to the first 20, with the cursor at the end.
            // The nested setText call runs this method again and resets the style, but the outer
            // call's updateStyle runs afterwards, so the warning style stays.
            boolean isHint = input != null && input.length() > hintLen;
            if (isHint) {
                CharSequence truncatedStr = input.subSequence(0, hintLen);
                if (searchText instanceof EditText) {
                    searchText.setText(truncatedStr);
                    ((EditText) searchText).setSelection(truncatedStr.length());
                }
            }
            updateStyle(searchText.isFocused(), isHint);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setKeyword(String keyword) {
        searchText.setText(keyword);
    }

    public void setTextChangedCallback(TextChangedCallback textChangedCallback) {
        this.textChangedCallback = textChangedCallback;
    }

    public void setPopupBg(Bitmap popupBg) {
        // Stores the bitmap for later popups and applies it at once to an open one.
        this.popupBackground = popupBg;
        setPopupBg(popupWindow);
    }

    private void setPopupBg(PopupWindow popupWindow) {
        if (popupWindow != null
                && popupBackground != null) {
            // The popup's content view is cast to LauncherSearchRecommendLayout here.
            LauncherSearchRecommendLayout launcherSearchRecommendLayout =
                    (LauncherSearchRecommendLayout) popupWindow.getContentView();
            launcherSearchRecommendLayout.setBitmap(popupBackground);
        }
    }

    interface TextChangedCallback {
        /**
         * Called from afterTextChanged only for text of at most 20 characters.
         */
        void onKeywordChanged(String text);
    }

    /**
     * Its two overrides supply the popup's content view and window. A row tap searches the tapped
     * suggestion.
     */
    class SuggestPopup extends BasePopup implements AdapterView.OnItemClickListener {
        private ListView listView;

        public SuggestPopup(View anchor, int width, int padding) {
            super(anchor, width, padding);
        }

        @Override
        protected PopupWindow createPopupWindow(View listView) {
            // The width is the bar's current width, not the width passed to the constructor. A
            // non-focusable window leaves keyboard input in the field, and an outside touch closes
            // it, which reaches onDismiss.
            PopupWindow popupWindow = new PopupWindow(listView, MuMuSearchBar.this.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(false);
            popupWindow.setOnDismissListener(MuMuSearchBar.this);
            setPopupBg(popupWindow);
            return popupWindow;
        }

        @Override
        protected View createListView(Context context) {
            View topView = LayoutInflater.from(context).inflate(
                    R.layout.layout_mumu_search_popup_top, null);
            // Half the divider height is used for the padding on all four sides and for the
            // margins above and below the line.
            int margins = dividerHeight / 2;
            TextView titleTv = topView.findViewById(R.id.textTitle);
            titleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, searchTextSize);
            View line = topView.findViewById(R.id.textLine);
            MarginLayoutParams params = (MarginLayoutParams) line.getLayoutParams();
            params.topMargin = margins;
            params.bottomMargin = margins;
            line.setLayoutParams(params);

            topView.setPadding(margins, margins, margins, margins);

            listView = topView.findViewById(R.id.suggestList);
            listView.setId(R.id.suggestList);
            listView.setDividerHeight(dividerHeight);
            listView.setAdapter(suggestAdapter);
            return topView;
        }

        @Override
        public void onItemClick(AdapterView adapterView, View view, int position, long id) {
            Object o = suggestAdapter.getItem(position);
            // Only String items start a search, and the tapped text replaces the field content
            // first.
            if (o instanceof String) {
                setKeywordAndSearch((String) o);
            }

            SensorsDataAutoTrackHelper.trackListView(adapterView, view, position);
        }
    }

    class SuggestAdapter extends BaseAdapter {
        /**
         * getCount never reports more than this many rows, whatever the list holds.
         */
        private final int maxItems = 5;
        List items;
        ForegroundColorSpan highlightSpan;
        int highlightColor;
        int textColor;
        /**
         * A one-element array. The constructor sets it to true, and nothing else in this class
         * changes it, so highlighting stays on.
         */
        boolean[] highlightFlag = new boolean[1];

        SuggestAdapter(Context context) {
            items = new ArrayList(maxItems);
            Resources resources = context.getResources();
            highlightColor = resources.getColor(R.color.colorBlue);
            textColor = resources.getColor(R.color.textColorPrimary);
            highlightSpan = new ForegroundColorSpan(highlightColor);
            highlightFlag[0] = true;
        }

        public String getItemText(int position, boolean[] highlightFlag) {
            return (String) items.get(position);
        }

        @Override
        public int getCount() {
            int size = items == null ? 0 : items.size();
            return Math.min(size, maxItems);
        }

        @Override
        public Object getItem(int position) {
            return getItemText(position, highlightFlag);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View view;
            // New rows get a holder stored in the tag, and recycled rows reuse that holder.
            if (convertView == null) {
                holder = new ViewHolder();
                view = holder.createItemView(parent.getContext(), parent);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            final String text = getItemText(position, highlightFlag);
            holder.bindText(text, position, highlightFlag[0]);
            return view;
        }

        class ViewHolder {
            TextView textView;

            void bindText(String text, int position, boolean highlight) {
                // Only the first match of the keyword is coloured. For example, "chess master"
                // with the keyword "master" colours characters 6 to 12. Rows without a match, or
                // with an empty keyword, show plain text.
                if (highlight && !TextUtils.isEmpty(keyword)) {
                    int index = text.indexOf(keyword);
                    if (index > -1) {
                        SpannableStringBuilder builder = new SpannableStringBuilder(text);
                        builder.setSpan(highlightSpan, index,
                                index + keyword.length(),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        textView.setText(builder);
                    } else {
                        textView.setText(text);
                    }
                    textView.setTextColor(textColor);
                } else {
                    textView.setText(text);
                    textView.setTextColor(textColor);
                }
            }

            View createItemView(Context context, ViewGroup parent) {
                View view = LayoutInflater.from(context).inflate(R.layout.launcher_search_recommend_item,
                        parent, false);
                // The item layout's root is the TextView itself, which is sized here with the
                // popup text size.
                textView = (TextView) view;
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, searchTextSize);
                return view;
            }
        }
    }
}
