/*
 * Maps list positions to five row kinds and binds each kind from the data that RecommendFragment
 * hands in. The setters only store data and never notify the list, so the caller refreshes it
 * after each change. The count stays 0 while banners is null, which marks "not loaded yet". The
 * banner row's holder is kept so the auto-play state can reach it without a rebind.
 */
package com.obbedex.store.recommend;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.obbedex.store.data.Banner;
import com.obbedex.store.recommend.data.CardData;
import com.obbedex.store.recommend.data.CardGroupData;
import com.obbedex.store.recommend.recenthot.MixCardGroupHolder;
import com.obbedex.store.recommend.recenthot.RecentHotHolder;
import com.obbedex.store.recommend.recenthot.RecommendCardGroupHolder;
import com.obbedex.store.recommend.timeline.TimeLineHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The older home feed's list, in the order RecommendFragment counts it: the banner carousel (0),
 * the timeline (1), the first page's card group (2), the card groups that follow (group i at
 * i + 3), then the cards appended under their label. Empty until the first page arrives. It shows
 * no end-of-list row, so the no-more flags that it is given are not kept.
 */
public class RecommendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * For the first three rows the view type equals the position, so getItemViewType can return
     * the position itself.
     */
    private static final int TYPE_BANNER = 0;
    private static final int TYPE_TIMELINE = 1;
    private static final int TYPE_FIRST_GROUP = 2;
    private static final int TYPE_GROUP = 3;
    private static final int TYPE_CARDS = 4;

    private final Fragment fragment;
    private List<Banner> banners;
    private List timeLineItems;
    private CardGroupData firstPageGroup;
    private List<CardGroupData> cardGroups = new ArrayList<>();
    private final List<CardData> cards = new ArrayList<>();
    private String cardsLabel;
    private boolean autoPlay;
    private MyBannerHolder bannerHolder;

    public RecommendAdapter(Fragment fragment, RecommendContract.Presenter presenter) {
        // Only the fragment is kept; every holder gets it.
        this.fragment = fragment;
    }

    public void setBanners(List<Banner> banners) {
        // A null list becomes empty. That still ends the "not loaded" state and gives the three
        // fixed rows.
        this.banners = banners != null ? banners : new ArrayList<Banner>();
    }

    public void setTimeLineItems(List timeLineItems) {
        this.timeLineItems = timeLineItems;
    }

    public void setFirstPageGroups(CardGroupData firstPageGroup) {
        this.firstPageGroup = firstPageGroup;
    }

    public List<CardGroupData> getCardGroups() {
        return cardGroups;
    }

    public void setCardGroups(List<CardGroupData> cardGroups, boolean noMore) {
        // The list is stored as given, and getCardGroups hands back this same list.
        this.cardGroups = cardGroups;
    }

    public void showNoMoreGroups() {
    }

    /**
     * The cards join the ones already shown under the given label.
     */
    public void appendCards(List<CardData> cardDatas, boolean noMore, String label) {
        // Cards pile up across calls, while the label is replaced by the latest one; all the cards
        // share one row.
        cards.addAll(cardDatas);
        cardsLabel = label;
    }

    public void showNoMoreCards() {
    }

    /**
     * Starts or stops the banner carousel's auto scroll.
     */
    public void setAutoPlay(boolean autoPlay) {
        // Stored so a later bind applies it too; the holder exists only after the banner row has
        // been created.
        this.autoPlay = autoPlay;
        if (bannerHolder != null) {
            bannerHolder.setVisibleState(autoPlay);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the banner, 1 the timeline and 2 the first group.
        if (position < 3) {
            return position;
        }
        // With 2 card groups, positions 3 and 4 are groups and 5 is the cards row.
        return position - 3 < cardGroups.size() ? TYPE_GROUP : TYPE_CARDS;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case TYPE_BANNER:
                // Kept so setAutoPlay can reach the carousel directly.
                bannerHolder = new MyBannerHolder(inflater, parent, fragment);
                return bannerHolder;
            case TYPE_TIMELINE:
                return new TimeLineHolder(inflater, parent, fragment);
            case TYPE_FIRST_GROUP:
                return new RecentHotHolder(inflater, parent, fragment);
            case TYPE_GROUP:
                return new MixCardGroupHolder(inflater, parent, fragment);
            default:
                return new RecommendCardGroupHolder(inflater, parent, fragment);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MyBannerHolder) {
            ((MyBannerHolder) holder).bindBanners(banners);
            ((MyBannerHolder) holder).setVisibleState(autoPlay);
        } else if (holder instanceof TimeLineHolder) {
            ((TimeLineHolder) holder).bind(timeLineItems);
        } else if (holder instanceof RecentHotHolder) {
            // With no first-page group or no cards in it, the holder keeps whatever it showed
            // before.
            if (firstPageGroup != null && firstPageGroup.hasCards()) {
                ((RecentHotHolder) holder).updateData(firstPageGroup.getCards(), firstPageGroup.getName(), 0);
            }
        } else if (holder instanceof MixCardGroupHolder) {
            // Group i sits at position i + 3, matching getItemViewType.
            CardGroupData group = cardGroups.get(position - 3);
            if (group.hasCards()) {
                ((MixCardGroupHolder) holder).updateData(group.getCards(), group.getName(), 0);
            }
        } else if (holder instanceof RecommendCardGroupHolder) {
            ((RecommendCardGroupHolder) holder).updateData(cards, cardsLabel, 0);
        }
    }

    @Override
    public int getItemCount() {
        if (banners == null) {
            return 0;
        }
        // For example, 2 groups plus some cards give 3 + 2 + 1 = 6 rows; with no cards there is no
        // cards row.
        return 3 + cardGroups.size() + (cards.isEmpty() ? 0 : 1);
    }
}
