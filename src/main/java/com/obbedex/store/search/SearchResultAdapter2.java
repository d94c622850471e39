/*
 * Arranges search results into one RecyclerView list with two layouts. When there are top results,
 * the list is a title, the top rows, a web search row, an optional tag section and a footer. When
 * there are none, it is a web search row, an optional recommend section and a footer.
 * setTopResults starts a search by clearing all state and filling topResults. The footer's
 * load-more action calls loadNextTag, which asks the SearchPresenter for tag pages (loadGames) or
 * empty-search recommendations (loadMoreEmptyRecommend), and appendMoreResults and
 * appendAppResults add those pages. getItemCount, getItemViewType and positionToIndex all derive
 * positions from the sizes of the three lists, so any change to one must be matched in the others.
 */
package com.obbedex.store.search;

import app.install.track.InstallTracker;
import app.install.track.SensorTrackHelper;
import app.search.ui.SearchPresenter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.collect.ImmutableMap;
import com.obbedex.store.data.AppData;
import com.obbedex.store.data.Tag;
import com.obbedex.store.data.search.SearchMixInfo;
import com.obbedex.store.util.TextStrokeUtils;
import com.obbedex.store.view.AppViewHolder;
import com.obbedex.store.view.ExposureAdapter;
import com.obbedex.store.view.FooterViewHolder;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.obbedex.store.data.search.SearchMixData;

import java.util.ArrayList;
import java.util.List;

/**
 * Position map with 2 top results and 3 tag rows: 0 title, 1–2 top rows, 3 web search, 4 tag
 * title, 5–7 tag rows, 8 footer. Without top results and with 3 app results: 0 web search, 1
 * recommend title, 2–4 recommend rows, 5 footer.
 */
public class SearchResultAdapter2 extends ExposureAdapter {
    /**
     * View type ids returned by getItemViewType and switched on in onCreateViewHolder; TITLE and
     * TAG_TITLE share one holder class that keeps the id so onBindViewHolder can tell them apart.
     */
    private static final int TYPE_TITLE = 1;
    // first top result when it is an app with promotions
    private static final int TYPE_FIRST_APP_FULL = 2;
    private static final int TYPE_TOP_APP = 3;
    // top result that is not an app
    private static final int TYPE_TOP_COMMAND = 4;
    // link to a web search for the keyword
    private static final int TYPE_WEB_SEARCH = 5;
    private static final int TYPE_TAG_TITLE = 6;
    private static final int TYPE_TAG = 7;
    // web search shown when the search found nothing
    private static final int TYPE_EMPTY_WEB_SEARCH = 8;
    private static final int TYPE_RECOMMEND_TITLE = 9;
    private static final int TYPE_RECOMMEND = 10;
    private static final int TYPE_FOOTER = 11;

    /**
     * Payload sent by updateTopApp; the payload overload of onBindViewHolder matches it to rebind
     * only the promotions panel.
     */
    private static final String PAYLOADS_FIST_SEARCH_TAG = "payload_first_search_tag";
    private String keyword;
    private String source;
    /**
     * SearchMixInfo entries; those of type "app" carry AppData, and any other type is shown as a
     * command row.
     */
    private final ArrayList topResults = new ArrayList();
    /**
     * AppData pages for the tag section, with apps already among the top results removed by
     * excludeTopResults.
     */
    private final ArrayList moreResults = new ArrayList();
    /**
     * AppData recommendations, shown only while topResults is empty; the id of the last element is
     * the cursor for the next page.
     */
    private final ArrayList appResults = new ArrayList();
    /**
     * Both flags are handed to the footer holder on each bind; loading is raised by loadNextTag
     * and cleared when a page is appended.
     */
    private boolean hasMore;
    private boolean loading;
    /**
     * True from setTopResults until reset; it turns position 0 into the empty-search web row and
     * lets loadNextTag send requests.
     */
    private boolean searchStarted;
    private final SearchPresenter listener;
    private final MainSearchResultFragment fragment;
    /**
     * Page counter passed to loadGames. It goes up once per request and is set back to 0 by
     * reset.
     */
    private int tagIndex = 0;

    public SearchResultAdapter2 ( MainSearchResultFragment fragment ,  SearchPresenter listener ,  String keyword ,  String source ) {
        this.fragment = fragment;
        this.listener = listener;
        this.keyword = keyword;
        this.source = source;
    }

    /**
     * Returns the apps in list that equal, by AppData.equals, no top result's app, keeping their
     * order. A null list gives null, so the caller skips the insert notification. Each candidate
     * is checked against every top entry, and the labeled continue moves to the next candidate on
     * the first match.
     */
    private List excludeTopResults ( List list ) {
        if (list == null) {
            return null;
        }
        List result = new ArrayList();

        loop0: for (AppData lhs : ( (List<AppData>) list )) {

            for (SearchMixInfo info : ( (ArrayList<SearchMixInfo>) topResults )) {

                SearchMixData mixData = info.getData();

                if (mixData != null) {

                    AppData topApp = mixData.getAppData();

                    if (topApp != null && topApp.equals(lhs)) {
                        continue loop0;
                    }
                }
            }
            result.add(lhs);
        }
        return result;
    }

    /**
     * Finds the first "app" entry of topResults through findAppInfo and returns its first non-null
     * tag that is not a special label. It returns null when there are no top results, no app
     * entry, no app data or no such tag. The result feeds both the tag title text and the tag id
     * sent by loadNextTag.
     */
    private Tag findFirstTag () {

        if (topResults.isEmpty()) {

            return null;

        }

        SearchMixData searchMixData = findAppInfo( topResults);

        AppData appData = searchMixData != null ? searchMixData.getAppData() : null;

        if (appData == null)  {

            return null;

        }

        List tags = appData.getTags();

        if (tags != null && !tags.isEmpty()) {

            for (int i = 0; i < tags.size(); i++) {

                Tag tag = (Tag) tags.get(i);

                if (tag != null && !tag.isSpecialLabel()) {
                    return tag;
                }
            }
        }
        return null;
    }

    /**
     * Requests the next page and does nothing before setTopResults has started a search.
     */
    private void loadNextTag () {
        if (!searchStarted) {
            return;
        }
        // loading stays true until appendMoreResults or appendAppResults clears it; with no
        // listener no page can arrive, so it is lowered at once.
        loading = true;
        if (listener == null) {
            loading = false;
        } else if (topResults.isEmpty()) {

            // The last app shown is the cursor of the next page; with no app results yet, id 0 is sent.
            int appId = !appResults.isEmpty() ? ( (AppData) appResults.get(appResults.size() - 1) ).getAppId() : 0;
            listener.loadMoreEmptyRecommend(appId);

        } else {
            // With top results, pages come from the first top app's tag, and id 0 is sent when
            // there is no usable tag. Example: the first call sends (tagId, 0), the next (tagId,
            // 1).
            Tag tag = findFirstTag();
            int tagId = tag != null ? tag.getTagId() : 0;

            listener.loadGames(tagId, tagIndex);

            ++tagIndex;
        }
    }

    /**
     * Clears every list and flag, so getItemCount is 2 (web search row plus footer) until results
     * arrive; both callers follow with notifyDataSetChanged.
     */
    private void reset () {
        hasMore = false;
        tagIndex = 0;
        loading = false;
        searchStarted = false;
        topResults.clear();
        moreResults.clear();
        appResults.clear();
    }

    /**
     * Maps an adapter position to an index into moreResults (with top results) or appResults
     * (without), giving -1 past the end. Example: with 2 top results, position 5 gives 5 - 3 - 2 =
     * 0, the first tag row; without top results, position 2 gives 0. Positions before the list
     * give negative values, so callers also check index >= 0.
     */
    public int positionToIndex ( int position ) {
        if (topResults.isEmpty()) {
            int index = position - 2;
            return index < appResults.size() ? index : -1;
        }

        int index = position - 3 - topResults.size();

        return index < moreResults.size() ? index : -1;
    }

    /**
     * Starts over for a new keyword. searchStarted is false afterwards, so position 0 shows the
     * plain web search row until setTopResults runs. Holders built earlier keep the keyword and
     * source they were created with, except web search rows, whose keyword is reset on each bind.
     */
    public void updateKeyword ( String keyword ,  String source ) {
        this.keyword = keyword;
        this.source = source;

        reset();
        notifyDataSetChanged();
    }

    public void appendMoreResults ( List results ,  boolean hasMore ) {
        loading = false;
        // oldCount is the footer's position, where new rows go in. Example: 2 top results and no
        // tag rows give a count of 5 and oldCount 4; adding 3 apps makes the count 9, so 4 rows,
        // the tag title plus 3 tag rows, are inserted at 4.
        int oldCount = getItemCount() - 1;
        if (this.hasMore != hasMore) {
            this.hasMore = hasMore;
        }
        List filtered = excludeTopResults(results);
        if (filtered != null) {
            moreResults.addAll(filtered);
            notifyItemRangeInserted(oldCount, getItemCount() - 1 - oldCount);
        }
        // The footer is rebound even when nothing was added, so it shows the cleared loading flag
        // and the new hasMore.
        notifyItemChanged(getItemCount() - 1);
    }

    public void appendAppResults ( List results ,  boolean hasMore ) {
        loading = false;
        // Same pattern for the recommend list, without filtering. Example: with no app results the
        // count is 2 and oldCount 1; adding 3 apps makes it 6, so 4 rows (the recommend title plus
        // 3) go in at position 1.
        int oldCount = getItemCount() - 1;
        if (this.hasMore != hasMore) {
            this.hasMore = hasMore;
        }
        if (results != null) {
            appResults.addAll(results);
            notifyItemRangeInserted(oldCount, getItemCount() - 1 - oldCount);
        }
        notifyItemChanged(getItemCount() - 1);
    }

    /**
     * Every list is cleared first, so earlier tag or recommend pages never mix with the new top
     * results. searchStarted is set even for an empty or null result, which makes position 0 the
     * empty-search row.
     */
    public void setTopResults ( List results ) {
        reset();
        this.searchStarted = true;
        if (results != null && !results.isEmpty()) {
            topResults.addAll(results);
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces the data of the first "app" top entry when its id matches the given app's id, then
     * notifies that row with the payload instead of a full rebind. A mismatched id, no top results
     * or no app entry leave everything unchanged.
     */
    public void updateTopApp ( AppData app ) {
        if (app == null) {
            return;
        }

        if (topResults.isEmpty()) {
            return;
        }

        int appId = app.getAppId();

        SearchMixData mixData = findAppInfo(topResults);

        if (mixData == null) {
            return;
        }

        AppData topApp = mixData.getAppData();

        if (topApp != null && appId == topApp.getAppId()) {
            mixData.setAppData(app);

            // Top rows start at position 1, so the app row is its index plus one. The payload
            // limits the rebind to the panel when that row uses the promotions holder.
            int position = 1;
            // The loop ends because findAppInfo already found an entry of type "app", and it stops
            // at that same first entry. Example: entries [command, app] give position 2.
            while (!"app".equals(( (SearchMixInfo) topResults.get(position - 1) ).getType())) {
                position++;
            }
            notifyItemChanged(position, PAYLOADS_FIST_SEARCH_TAG);
        }
    }

    /**
     * Returns the data of the first entry whose type is "app". It gives null for a null or empty
     * list or when no entry has that type, and the returned data may itself be null.
     */
    public SearchMixData findAppInfo ( List data ) {
        if (data == null || data.isEmpty()) {
            return null;
        }

        for (int i = 0; i < data.size(); ++i) {
            String type = ( (SearchMixInfo) data.get(i) ).getType();
            if (type != null && type.equals("app")) {
                return ( (SearchMixInfo) data.get(i) ).getData();
            }
        }
        return null;
    }

    @Override
    public int getItemCount () {
        // Example: 2 top results and 3 tag rows give 2 + 3 + 4 = 9; no top results and 3 app
        // results give 6; nothing at all gives 2.
        int count = topResults.size();
        if (count > 0) {
            // title, web search entry and footer
            count += 3;
            int moreCount = moreResults.size();
            if (moreCount > 0) {
                // tag title plus its results
                count += moreCount + 1;
            }
        } else {
            count = appResults.size();
            if (count > 0) {
                count += 3;
            } else {
                count = 2;
            }
        }
        return count;
    }

    @Override
    public int getItemViewType ( int position ) {
        int itemCount = getItemCount();

        // The last position is always the footer, checked first so the branches below only see
        // content rows.
        if (position == itemCount - 1) {
            return TYPE_FOOTER;
        }

        int topCount = topResults.size();

        if (topCount > 0) {
            if (position == 0) {
                return TYPE_TITLE;
            }
            // Position 1 holds the first top result; only here can an app with any flag get the
            // promotions layout, while later app rows use the plain app layout.
            if (position == 1) {
                boolean enterprise = false;
                String type = ( (SearchMixInfo) topResults.get(0) ).getType();

                // A null type or any type other than "app" is shown as a command row.
                if (type == null || !type.equals("app")) {
                    enterprise = true;
                }

                if (!enterprise) {
                    SearchMixData mixData = ( (SearchMixInfo) topResults.get(0) ).getData();
                    AppData appData = mixData != null ? mixData.getAppData() : null;

                    boolean isFireAndPromotion = false;
                    if (appData != null) {
                        isFireAndPromotion = appData.hasAnyFlag();
                    }

                    if (isFireAndPromotion) {
                        return TYPE_FIRST_APP_FULL;
                    }

                    return TYPE_TOP_APP;
                } else {
                    return TYPE_TOP_COMMAND;
                }
            }

            // Positions 2 to topCount are the remaining top results, at index position - 1.
            if (position < topCount + 1) {
                String type = ( (SearchMixInfo) topResults.get(position - 1) ).getType();
                if (type != null && type.equals("app")) {
                    return TYPE_TOP_APP;
                }
                return TYPE_TOP_COMMAND;
            }
            if (position == topCount + 1) {
                return TYPE_WEB_SEARCH;
            }
            int moreCount = moreResults.size();
            if (moreCount > 0) {
                // moreIndex counts from the row after the web search row: 0 is the tag title, and
                // 1 to moreCount are tag rows.
                int moreIndex = position - topCount - 2;

                if (moreIndex == 0) {
                    return TYPE_TAG_TITLE;
                }
                if (moreIndex < moreCount + 1) {
                    return TYPE_TAG;
                }
            }
            return TYPE_FOOTER;
        }

        // Without top results, position 0 is the empty-search web row once a search has run, and
        // the plain web search row before that.
        if (position == 0) {
            if (searchStarted) {
                return TYPE_EMPTY_WEB_SEARCH;
            }
            return TYPE_WEB_SEARCH;
        }

        int appCount = appResults.size();
        if (appCount > 0) {
            if (position == 1) {
                return TYPE_RECOMMEND_TITLE;
            }
            // Positions 2 to appCount + 1 are recommendations; anything else falls through to the
            // footer.
            if (position < appCount + 2) {
                return TYPE_RECOMMEND;
            }
        }
        return TYPE_FOOTER;
    }

    @Override
    public void onBindViewHolder ( RecyclerView.ViewHolder holder ,  int position ) {
        if (holder instanceof TitleViewHolder) {
            // Title holders serve three types; the recommend title gets its text at creation and
            // has nothing to bind here.
            int viewType = TitleViewHolder.getViewType( (TitleViewHolder) holder);

            if (viewType == TYPE_TITLE) {
                ( (TitleViewHolder) holder ).bindCount(this.keyword, topResults.size());

            } else if (viewType == TYPE_TAG_TITLE) {
                ( (TitleViewHolder) holder ).bindTag(findFirstTag());
            }
            return;
        }

        if (holder instanceof SearchAppResultHolder) {
            int listSize = topResults.size();
            int index = position - 1;
            if (index >= 0 && index < listSize) {
                SearchMixData mixData = ( (SearchMixInfo) topResults.get(index) ).getData();

                if (mixData != null) {
                    ( (SearchAppResultHolder) holder ).bind(mixData.getAppData(), index);
                }
            }
            return;
        }

        if (holder instanceof SearchCommandHolder) {
            int listSize = topResults.size();
            int index = position - 1;
            if (index >= 0 && index < listSize) {
                SearchMixData mixData = ( (SearchMixInfo) topResults.get(index) ).getData();
                if (mixData != null) {
                    ( (SearchCommandHolder) holder ).bind(mixData, index);
                }
            }
            return;
        }

        if (holder instanceof RecommendViewHolder) {
            RecommendViewHolder recommendViewHolder = (RecommendViewHolder) holder;
            // The stored view type picks the list: tag rows read moreResults and recommend rows
            // read appResults, both through positionToIndex.
            int viewType = recommendViewHolder.getViewType();
            if (viewType == TYPE_TAG) {
                int listSize = moreResults.size();
                int index = positionToIndex(position);
                if (index >= 0 && index < listSize) {
                    recommendViewHolder.bindData((AppData) moreResults.get(index), index);
                }

            } else if (viewType == TYPE_RECOMMEND) {
                int listSize = appResults.size();
                int index = positionToIndex(position);
                if (index >= 0 && index < listSize) {
                    recommendViewHolder.bindData((AppData) appResults.get(index), index);
                }
            }
            return;
        }

        if (holder instanceof WebSearchViewHolder) {
            // Every web search row gets the current keyword, since holders are reused across
            // searches.
            ( (WebSearchViewHolder) holder ).setKeyword(this.keyword);
            return;
        }

        // The footer shows loading and hasMore on each bind, which is why both append methods
        // notify the last position.
        if (holder instanceof RetryViewHolder) {
            ( (RetryViewHolder) holder ).bind(loading, hasMore);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder ( ViewGroup parent ,  int viewType ) {
        // Holders receive keyword and source at creation. Any type not matched here, including
        // TYPE_FOOTER, gets the footer holder, whose load-more action calls loadNextTag.
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        if (viewType != TYPE_FIRST_APP_FULL) {
            if (viewType == TYPE_TOP_APP) {
                return new SearchAppResultHolder(inflater, parent, fragment, keyword, source);
            } else if (viewType == TYPE_TOP_COMMAND) {
                return new SearchCommandHolder(inflater, parent, "搜索结果");
            } else if (viewType == TYPE_TITLE || viewType == TYPE_TAG_TITLE) {
                return new TitleViewHolder(parent, viewType);
            } else if (viewType == TYPE_WEB_SEARCH) {
                return new WebSearchViewHolder(inflater, parent, viewType, keyword, "搜索结果页");
            } else if (viewType == TYPE_RECOMMEND_TITLE) {
                TitleViewHolder titleViewHolder = new TitleViewHolder(parent, viewType);
                titleViewHolder.setMessage(2131755289, null);
                return titleViewHolder;

            } else if (viewType == TYPE_TAG) {
                return new RecommendViewHolder(inflater, parent, viewType, "搜索结果更多推荐", "搜索结果");
            } else if (viewType == TYPE_EMPTY_WEB_SEARCH) {
                return new WebSearchViewHolder(inflater, parent, viewType, keyword, "搜索结果页");
            } else if (viewType == TYPE_RECOMMEND) {
                return new RecommendViewHolder(inflater, parent, viewType, "搜索结果更多推荐", "搜索结果");
            }
            return new RetryViewHolder(inflater, parent, () -> loadNextTag());
        } else {
            // Only TYPE_FIRST_APP_FULL, the first top row when its app has a flag, uses the
            // promotions holder.
            return new SearchAppResultHolder.AppWithPromotionsHolder(inflater, parent, fragment, keyword, source);
        }
    }

    @Override
    public void onBindViewHolder ( RecyclerView.ViewHolder viewholder ,  int position ,  List payloads ) {

        // Only the updateTopApp payload on a promotions holder takes the short path; an empty
        // payload list, any other payload or any other holder falls back to the full bind.
        String payload = null;
        if (payloads.isEmpty() == false && payloads.get(0) instanceof String) {
            payload = (String) payloads.get(0);
        } else {
            payload = null;
        }

        if (payload == null || payload.equals(PAYLOADS_FIST_SEARCH_TAG) == false || viewholder instanceof SearchAppResultHolder.AppWithPromotionsHolder == false) {
            onBindViewHolder(viewholder, position);
            return;
        }


        int listSize = topResults.size();
        int index = (position - 1);
        boolean inRange = true;

        if (index < 0 || index >= listSize) {
            inRange = false;
        }

        // A position outside the top rows leaves the holder as it is.
        if (!inRange) {
            return;
        }

        SearchMixData searchMixData = ( (SearchMixInfo) topResults.get(index) ).getData();

        // bindPanel receives the AppData that updateTopApp stored in this entry.
        if (searchMixData != null) {
            ( ( SearchAppResultHolder.AppWithPromotionsHolder) viewholder ).bindPanel(searchMixData.getAppData());
        }
    }

    /**
     * Keeps the view type it was created for, since tag and recommend rows use the same class and
     * constructor arguments but bind from different lists.
     */
    private static class RecommendViewHolder extends AppViewHolder
    {
        private final int viewType;

        public RecommendViewHolder ( LayoutInflater inflater ,  ViewGroup
                group ,  int viewType ,  String bizName ,  String mSource ) {
            super(inflater, group, bizName, mSource);
            this.viewType = viewType;
        }

        public int getViewType () {
            return viewType;
        }
    }

    /**
     * Footer holder that forwards the load-more action of FooterViewHolder to a callback; the
     * adapter passes loadNextTag.
     */
    private static class RetryViewHolder extends FooterViewHolder
    {
        private final RetryCallback retryCallback;

        public RetryViewHolder ( LayoutInflater inflater ,  ViewGroup parent ,  RetryCallback retry ) {
            super(inflater, parent);
            this.retryCallback = retry;
        }

        @Override
        public void onLoadMore () {
            if (retryCallback != null) {
                retryCallback.onRetry();
            }
        }
    }

    private interface RetryCallback
    {
        void onRetry ();
    }

    /**
     * Title row whose item view is a TextView built in code; the stored view type tells the
     * result-count title from the tag title.
     */
    private static class TitleViewHolder extends RecyclerView.ViewHolder
    {
        private TextView textView;

        private final int viewType;

        /**
         * Caches the view as textView when it is a TextView, then sets stroke, text size and color
         * from resources. The height is applied only when the view already has layout params;
         * otherwise the method returns after the text styling.
         */
        private void applyStyle ( View view ,  Resources res ) {

            if (view instanceof TextView) {
                this.textView = ( (TextView) view );
            }
            TextView tv = textView;

            if (tv != null && res != null) {
                TextStrokeUtils.setMediumStroke(tv);

                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(2131166215));
                tv.setTextColor(ResourcesCompat.getColor(res, 2131099700, null));

                ViewGroup.LayoutParams layoutParams = tv.getLayoutParams();

                if (layoutParams == null) {
                    return;
                }

                layoutParams.height = res.getDimensionPixelOffset(2131165279);

                tv.setLayoutParams(layoutParams);
            }
        }

        /**
         * Formats the keyword and count into the title with a leading space and colors the count
         * digits; nothing is set when the view is not a TextView.
         */
        public void bindCount ( String keyword ,  int count ) {

            Resources res = itemView.getResources();

            if (textView != null && res != null) {

                String countStr = count + "";
                String q = " " + res.getString(2131755301, new Object[]{keyword, countStr});

                try {

                    SpannableString spannable = new SpannableString(q);
                    int color = ResourcesCompat.getColor(res, 2131099728, null);
                    ForegroundColorSpan span = new ForegroundColorSpan(color);
                    // lastIndexOf takes the last match of the digits; for count 12 the last "12"
                    // in the text is colored. If the digits are absent, start is -1 and setSpan
                    // throws, so the catch shows the text uncolored.
                    int start = q.lastIndexOf(countStr);

                    spannable.setSpan(span, (start), (countStr.length() + start), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    this.textView.setText(spannable);

                } catch (Exception e) {

                    e.printStackTrace();
                    textView.setText(q);
                }

                return;

            } else {
                return;
            }

        }

        static int getViewType ( TitleViewHolder viewHolder ) {
            return viewHolder.viewType;
        }

        /**
         * With a message, resId is formatted with it; without one, resId is shown as it is.
         */
        public void setMessage ( int resId ,  String message ) {
            Resources resources = itemView.getResources();
            if (textView != null && resources != null) {
                if (message != null) {
                    String text = resources.getString(resId, new Object[]{message});
                    textView.setText(text);
                } else {
                    textView.setText(resId);
                }
            }

        }

        public TitleViewHolder ( ViewGroup parent ,  int viewType ) {
            super(new TextView(parent.getContext()));
            applyStyle(itemView, parent.getResources());
            this.viewType = viewType;
        }

        /**
         * Builds the tag section title from the tag name and a suffix chosen by whether the tag is
         * a game type; a null tag gives an empty name and the non-game suffix.
         */
        public void bindTag ( Tag tag ) {
            String tagName = "";
            String tagExt = null;
            Resources res = itemView.getResources();

            if (tag != null) {
                tagName = tag.getName();
                int resId = tag.isGameType() ? 2131755060 : 2131755205;

                if (res != null) {
                    tagExt = res.getString(resId);
                } else {
                    tagExt = "";
                }
            } else {
                tagExt = res.getString(2131755205);
            }

            setMessage(2131755295, tagName + tagExt);
        }
    }

    /**
     * Row offering a web search for the keyword; one layout serves TYPE_WEB_SEARCH and
     * TYPE_EMPTY_WEB_SEARCH, showing different child views.
     */
    public static class WebSearchViewHolder extends RecyclerView.ViewHolder
    {
        private String keyword;

        /**
         * Runs only from the constructor. For the empty-search type, banghuo, webtitle and
         * resultCount are hidden and baidu and baiduSearch are shown with the keyword; for the
         * other type it is the reverse.
         */
        private void bindViews ( View itemView ,  Resources res ,  int viewType ,  String keyword ,  String source ) {

            int webVisibility = View.VISIBLE;

            this.keyword = keyword;

            if (itemView == null) {
                return;
            }

            TextView banghuo = itemView.findViewById( (2131362789));

            View webtitle = itemView.findViewById( (2131362787));

            View resultCount = itemView.findViewById( (2131362788));

            ImageView baidu = itemView.findViewById( (2131362755));

            TextView baiduSearch = itemView.findViewById( (2131362756));

            if (viewType == TYPE_EMPTY_WEB_SEARCH) {

                if (baiduSearch != null) {
                    TextStrokeUtils.setMediumStroke(baiduSearch);
                    setKeyword(keyword);
                }

                webVisibility = View.GONE;

            } else if (banghuo != null) {

                TextStrokeUtils.setMediumStroke(banghuo);

            }

            setVisibilitySafe(banghuo, webVisibility);
            setVisibilitySafe(webtitle, webVisibility);
            setVisibilitySafe(resultCount, webVisibility);
            setVisibilitySafe(baidu, viewType == TYPE_EMPTY_WEB_SEARCH ? View.VISIBLE : View.GONE);
            setVisibilitySafe(baiduSearch, viewType == TYPE_EMPTY_WEB_SEARCH ? View.VISIBLE : View.GONE);

            TextView webgoto = itemView.findViewById( (2131362757));
            if (webgoto != null && res != null) {
                // The link reads this.keyword at click time, so a later setKeyword changes what is
                // searched.
                setLinkText(webgoto, res, 2131755291, 2131755292, new ClickableSpan() {
                    @Override
                    public void onClick ( View v ) {

                        Context context = v.getContext();
                        if (context != null) {
                            try {
                                // Uri.encode escapes the keyword, so spaces and non-ASCII text
                                // stay inside the query value.
                                String url = "https://www.baidu.com/s?wd=" + Uri.encode(WebSearchViewHolder.this.keyword);
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                // FLAG_ACTIVITY_NEW_TASK lets the start work from a context that
                                // is not an activity.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);

                                ImmutableMap properties = ImmutableMap.of(
                                        "关键字", WebSearchViewHolder.this.keyword,
                                        "所在", source);
                                // The search activity is closed only after the browser start
                                // succeeds; if startActivity throws, the catch also skips both
                                // tracking events.
                                if (context instanceof LauncherSearchActivity) {
                                    ( (LauncherSearchActivity) context ).finish();
                                }
                                InstallTracker.sendEvent("搜索结果点击跳转浏览器", properties);
                                SensorTrackHelper.trackResourceClickWithProps(
                                        SensorTrackHelper.buildPairPropJson(
                                                "keyword", WebSearchViewHolder.this.keyword,
                                                "at", source
                                        ), "搜索结果点击跳转浏览器");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // The click is passed to the analytics auto-tracker whether or not the
                        // browser opened.
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            }
            TextView trysearch = (TextView) itemView.findViewById( (2131362758));
            if (trysearch != null && res != null) {
                setLinkText(trysearch, res, 2131755293, 2131755294, null);
            }
        }

        public WebSearchViewHolder(LayoutInflater inflater,  ViewGroup parent,  int searchViewType,  String keyword,  String source)
        {
            // View type, keyword and source are applied only here; later binds only call
            // setKeyword.
            super(inflater.inflate(2131558540, parent, false));

            bindViews(this.itemView, parent.getResources(), searchViewType, keyword, source);
        }



        /**
         * Formats descId with the link text, then covers the link part with color, underline and
         * the click span. Example: link text found at index 5 with length 4 gives spans from 5 to
         * 9.
         */
        private void setLinkText(TextView tv, Resources res, int resId, int descId, ClickableSpan linkSpan) {
            if (tv != null && res != null) {
                String link = res.getString(resId);
                String text = res.getString(descId, link);
                int start = text.indexOf(link);
                int end = (start + link.length());

                SpannableString ss = new SpannableString(text);

                if (linkSpan != null) {
                    // If the link text is not in the formatted text, start is -1, setSpan throws
                    // and the catch leaves the text unstyled; with no span given, the text is set
                    // plain.
                    try {
                        int linkColor = ResourcesCompat.getColor(res, 2131099728, null);
                        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(linkColor);
                        ss.setSpan(foregroundColorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        UnderlineSpan underlineSpan = new UnderlineSpan();

                        ss.setSpan(underlineSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ss.setSpan(linkSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // LinkMovementMethod is needed for the ClickableSpan to receive taps.
                        tv.setMovementMethod(LinkMovementMethod.getInstance());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                tv.setText(ss);
            }
        }

        /**
         * Skips null views and does not reset a visibility that is already in place.
         */
        private void setVisibilitySafe(View view, int visibility) {
            if (view != null && view.getVisibility() != visibility) {
                view.setVisibility(visibility);
            }
        }

        /**
         * Stores the keyword for the click handler and shows it in the baiduSearch line; it is
         * called from bindViews and from the adapter on each bind.
         */
        public void setKeyword ( String keyword ) {
            this.keyword = keyword;
            Resources res = itemView.getResources();

            TextView tv = itemView.findViewById( (2131362756));

            if (tv != null && res != null) {
                tv.setText(res.getString(2131755290, new Object[]{keyword}));
            }
        }
    }
}
