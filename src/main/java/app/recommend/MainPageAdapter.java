/*
 * Backs the featured page's RecyclerView with optional sections in a fixed order: top daily block,
 * carousel, card group, timeline, rank list, game and app categories, then a banner header
 * followed by one row per video banner, and a footer that is always last. A section shows only
 * when its data is present, and rankInfo can move the top block after the carousel. getItemCount,
 * getItemViewType and findPositionOfType each walk the same sections, so a change to one must be
 * mirrored in all three. Data arrives through four setters, and each one issues its own refresh.
 */
package app.recommend;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.obbedex.store.data.Banner;
import com.obbedex.store.recommend.VideoCardRecyclerView;
import com.obbedex.store.recommend.data.CardGroupData;
import com.obbedex.store.recommend.data.MainPageFirstData;
import com.obbedex.store.recommend.data.MainPageRankInfo;
import com.obbedex.store.recommend.data.MainPageSecondData;
import com.obbedex.store.recommend.fragment.MainPageFragment2;
import com.obbedex.store.view.ExposureAdapter;
import com.obbedex.store.view.FooterViewHolder;

import app.ranking.RankSectionHolder;
import app.recommend.banner.HotGameBannerHolder;
import app.recommend.daily.DailyRecommendHolder;
import app.recommend.ui.TimelineHolder;
import banner.card.BannerHolder;
import banner.card.VideoBannerHolder;
import cardgroup.CardGroupViewHolder;
import recommend.MiniGameProxy;
import recommend.hot.HotAppViewHolder;

import java.util.List;

/**
 * 精选tab的页面Adapter，用于精选推荐数据显示
 */
public class MainPageAdapter extends ExposureAdapter {

    /**
     * Passed to the top and carousel holders when they are created.
     */
    private final MainPageFragment2 fragment;
    /**
     * Shared by the carousel and video banner holders, and used by the payload bind to start
     * playback; it may be null.
     */
    private final VideoCardRecyclerView videoCardView;

    // 顶部相关tab数据
    private List dailyBanners = null;
    private List dailyCards = null;
    // 轮播节点数据
    private List featuredList = null;
    // 自定义卡片数据
    private CardGroupData cardGroup = null;
    // 时间线数据
    private List timelineList = null;
    // 排行榜数据
    private List rankLists = null;
    // 游戏分类数据
    private List gameCardList = null;
    // 应用分类数据
    private List appCardList = null;
    // Banner卡片数据
    private List<Banner> bannerList = null;
    // 排行版标识数据
    private MainPageRankInfo rankInfo = null;

    /**
     * Set by the first setSecondPageData call, even when that call gets null data, and passed to
     * the footer's bind.
     */
    private boolean secondLoaded = false;

    public MainPageAdapter(MainPageFragment2 fragment, VideoCardRecyclerView videoCardView) {
        this.fragment = fragment;
        this.videoCardView = videoCardView;
    }

    /**
     * 当前是否包含顶部tab数据
     */
    private boolean hasTopData() {
        // dailyBanners is only ever assigned non-empty lists, so a null check is enough for it.
        if (dailyBanners==null && (dailyCards==null || dailyCards.isEmpty())){
            // No top block only when there are no daily banners and no cards at all; either one
            // alone is enough to show it.
            return false;
        }else{
            return true;
        }
    }

    /**
     * 顶部数据是否排在轮播节点之前
     */
    private boolean isRankOrdered() {
        // Without rank info the top block goes before the carousel.
        if (rankInfo == null) {
            return true;
        }
        // Compares the slot numbers from rankInfo. For example, daily_recommend 0 and banners 1
        // put the top block first; a tie also keeps it first.
        if (rankInfo.getDaily_recommend() <= rankInfo.getBanners()) {
            return true;
        }
        return false;
    }

    /**
     * 设置精选页首次加载的数据
     */
    public void setFirstPageData(MainPageFirstData data) {
        // Null data leaves every section unchanged and sends no refresh.
        if (data == null) {
            return;
        }
        List dailyRecommend = data.getDailyRecommend();
        List cards = data.getCards();

        rankInfo = data.getRankInfo();
        // 当前分页是否有显示顶部tab的的数据
        boolean hasTopPage = rankInfo == null || rankInfo.getDaily_recommend() != -1;
        if (hasTopPage) {
            // Fields are only overwritten with non-empty lists, so a later call with empty data
            // keeps the content already shown.
            if (dailyRecommend != null && !dailyRecommend.isEmpty()) {
                this.dailyBanners = data.getDailyRecommend();
            }
            if (cards != null && !cards.isEmpty()) {
                this.dailyCards = cards;
            }
        }

        // 当前分页是否有显示轮播节点的数据
        boolean hasBannerPage = rankInfo == null || rankInfo.getBanners() != -1;
        List bannerList = data.getBanners();
        if (hasBannerPage && bannerList != null && !bannerList.isEmpty()) {
            this.featuredList = data.getBanners();
        }
        // 当前分页是否有显示时间线的数据
        boolean hasTimelinePage = rankInfo == null || rankInfo.getTimeline() != -1;
        List timelineList = data.getTimeline();
        if (hasTimelinePage && timelineList != null && !timelineList.isEmpty()) {
            this.timelineList = data.getTimeline();
        }

        // Full refresh, because the number and order of sections may both have changed.
        notifyDataSetChanged();
    }

    /**
     * 精选总item数据
     */
    @Override
    public int getItemCount() {
        // One row per present section, plus one row per video banner; the footer is always
        // counted.
        int count = 0;
        // 顶部Tab最多两个item
        if (hasTopData()) {
            // Two rows here are the top block plus the footer; without top data only the footer is
            // counted.
            count += 2;
        } else {
            count++;
        }

        // 轮播节点
        if (featuredList != null && !featuredList.isEmpty()) {
            count++;
        }

        // 自定义卡片
        if (cardGroup != null && cardGroup.hasCards()) {
            count++;
        }

        // 时间线
        if (this.timelineList != null && !this.timelineList.isEmpty()) {
            count++;
        }

        // 排行榜
        if (this.rankLists != null && !this.rankLists.isEmpty()) {
            count++;
        }

        if (this.gameCardList != null && !this.gameCardList.isEmpty()) {
            // 游戏分类
            count++;
        }

        if (this.appCardList != null && !this.appCardList.isEmpty()) {
            // 应用分类
            count++;
        }

        // For example, three banners add four rows: the header and three cards.
        if (bannerList != null && !bannerList.isEmpty()) {
            // banner section header
            count++;
            // banner 卡片
            count += bannerList.size();
        }

        return count;
    }

    /**
     * 查找指定类型所在的位置
     */
    private int findPositionOfType(int viewType) {
        // Mirrors the order of getItemViewType and returns the row of the first row with the given
        // type, or -1 when that type is absent. The footer type 11 always matches, at the last
        // row.
        int position = 0;
        boolean hasTopPage = hasTopData();
        boolean isRankOrdered = isRankOrdered();
        if (hasTopPage && isRankOrdered) {
            // View types: 1 top, 2 carousel, 3 card group, 4 timeline, 5 rank, 6 game category, 7 app
            // category, 8 banner header, 10/9 left/right banner card, 11 footer.
            if (viewType == 1) {
                return position;
            }
            position++;
        }
        if (featuredList != null && !featuredList.isEmpty()) {
            if (viewType == 2) {
                return position;
            }
            position++;
        }
        if (hasTopPage && !isRankOrdered) {
            if (viewType == 1) {
                return position;
            }
            position++;
        }

        if (cardGroup != null && cardGroup.hasCards()) {
            if (viewType == 3) {
                return position;
            }
            position++;
        }

        if (this.timelineList != null && !this.timelineList.isEmpty()) {
            // 根据位置确定显示位置
            if (viewType == 4) {
                return position;
            }
            position++;
        }

        if (this.rankLists != null && !this.rankLists.isEmpty()) {
            // 根据位置确定显示位置
            if (viewType == 5) {
                return position;
            }
            position++;
        }

        if (this.gameCardList != null && !this.gameCardList.isEmpty()) {
            // 游戏分类
            if (viewType == 6) {
                return position;
            }
            position++;
        }

        if (this.appCardList != null && !this.appCardList.isEmpty()) {
            // 应用分类
            if (viewType == 7) {
                return position;
            }
            position++;
        }

        if (bannerList != null && !bannerList.isEmpty()) {
            // banner header

            if (viewType == 8) return position;
            position++;
            // banner cards: 偶数位为左侧(10)，奇数位为右侧(9)
            final int bannerCount = bannerList.size();
            // Only the first left card (10) and the first right card (9) can be found. For
            // example, a header at row 5 puts type 10 at row 6 and type 9 at row 7.
            for (int offset = 0; offset < bannerCount; offset++) {
                final boolean left = offset % 2 == 0;
                if (left && viewType == 10) {
                    return position;
                }
                if (!left && viewType == 9) {
                    return position;
                }
                position++;
            }
        }

        // footer
        if (viewType == 11) {
            return position;
        }

        return -1;
    }

    /**
     * 获取根据精选页当前Item的数据类型
     */
    @Override
    public int getItemViewType(int position) {
        // Steps index past each present section until it reaches position; any position beyond the
        // sections falls through to the footer type.
        int index = 0;
        boolean hasTopPage = hasTopData();
        boolean isOrdered = isRankOrdered();
        if (hasTopPage && isOrdered) {
            if (index == position) {
                return 1;
            }
            index++;
        }
        if (featuredList != null && !featuredList.isEmpty()) {
            // 根据位置确定显示位置
            if (index == position) {
                return 2;
            }
            index++;
        }
        if (hasTopPage && !isOrdered) {
            if (index == position) {
                return 1;
            }
            index++;
        }

        if (cardGroup != null && cardGroup.hasCards()) {
            if (index == position) {
                return 3;
            }
            index++;
        }


        if (this.timelineList != null && !this.timelineList.isEmpty()) {
            // 根据位置确定显示位置
            if (index == position) {
                return 4;
            }
            index++;
        }

        if (this.rankLists != null && !this.rankLists.isEmpty()) {
            // 根据位置确定显示位置
            if (index == position) {
                return 5;
            }
            index++;
        }

        if (this.gameCardList != null && !this.gameCardList.isEmpty()) {
            // 游戏分类
            if (index == position) {
                return 6;
            }
            index++;
        }

        if (this.appCardList != null && !this.appCardList.isEmpty()) {
            // 应用分类
            if (index == position) {
                return 7;
            }
            index++;
        }

        if (bannerList != null && !bannerList.isEmpty()) {
            // banner header
            if (index == position) return 8;
            index++;
            // banner cards

            final int bannerCount = bannerList.size();
            for (int offset = 0; offset < bannerCount; offset++) {
                if (index == position) {
                    // Offsets alternate between left and right cards. For example, a header at row
                    // 4 makes rows 5, 6 and 7 types 10, 9 and 10.
                    return offset % 2 == 0 ? 10 : 9;
                } else {
                    index++;
                }
            }
        }

        // footer
        return 11;
    }

    /**
     * 设置精选页推荐的第二页数据
     */
    public void setSecondPageData(MainPageSecondData data) {
        // Marked before the null check so the footer's next bind sees that the second page has
        // been answered.
        secondLoaded = true;
        if (data == null) {
            // With nothing new, only the last row, which is the footer, is rebound.
            notifyItemChanged(getItemCount() - 1); // FooterViewHolder
            return;
        }

        // The count is taken before any field changes so that the added range can be worked out.
        int oldCount = getItemCount();

        List gameList = data.getHotGames();
        if (gameList != null && !gameList.isEmpty()) {
            this.gameCardList = gameList;
        }

        List appList = data.getHotApps();
        if (appList != null && !appList.isEmpty()) {
            this.appCardList = appList;
        }

        List banners = data.getVideoBanners();
        // Unlike the category lists, the banner list is assigned even when it is empty; an empty
        // list still adds no rows.
        if (banners != null) {
            this.bannerList = banners;
        }

        int newCount = getItemCount();
        // A growth is reported as an insertion, otherwise the whole list is refreshed. For
        // example, oldCount 5 and newCount 9 reports 4 rows inserted from index 4.
        if (newCount > oldCount) {
            notifyItemRangeInserted(oldCount - 1, newCount - oldCount);
        } else {
            notifyDataSetChanged();
        }
    }
    /**
     * Null or empty data is ignored. Replacing an existing list rebinds the rank row. A first list
     * inserts the row at the position found after assignment, since findPositionOfType gives -1
     * while rankLists is empty.
     */
    public void setRankLists(List data) {
        if (data != null && !data.isEmpty()) {
            boolean hadRankLists = rankLists != null && !rankLists.isEmpty();
            rankLists = data;
            // 根据位置确定显示位置
            if (hadRankLists) {
                notifyItemChanged(findPositionOfType(5));
            } else {
                notifyItemInserted(findPositionOfType(5));
            }
        }
    }
    /**
     * Accepts only a group with a non-empty card list, then refreshes everything because the group
     * row shifts every later row.
     */
    public void setCardGroup(CardGroupData data) {
        if (data != null && data.getCards() != null && !data.getCards().isEmpty()) {
            cardGroup = data;
            notifyDataSetChanged();
        }
    }

    /**
     * 播放当前位置的视频
     *
     * @param position the play position
     */
    public void playVideoAt(int position) {
        // Out-of-range positions are ignored; a valid one gets the video-start payload, which the
        // payload overload of onBindViewHolder turns into playback.
        if (position >= 0 && position < getItemCount()) {
            notifyItemChanged(position, "payload_start_video");
        }
    }

    /**
     * 显示精选页每个模块的数据内容
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Binding is chosen by holder class, not by view type, and each holder receives the
        // adapter's current fields.
        if (holder instanceof DailyRecommendHolder) {
            ((DailyRecommendHolder) holder).bindData(dailyBanners, dailyCards);
        } else if (holder instanceof HotGameBannerHolder) {
            ((HotGameBannerHolder) holder).bindBanners(featuredList);
        } else if (holder instanceof CardGroupViewHolder) {
            ((CardGroupViewHolder) holder).bind(cardGroup);
        } else if (holder instanceof TimelineHolder) {
            ((TimelineHolder) holder).setTimelines(this.timelineList);
        } else if (holder instanceof RankSectionHolder) {
            ((RankSectionHolder) holder).setApps(this.rankLists);
        } else if (holder instanceof HotAppViewHolder) {
            HotAppViewHolder category = (HotAppViewHolder) holder;
            // Game and app category rows share one holder class, and the holder's own flag picks
            // which list it shows.
            if (category.isGameCategory()) {
                category.setData(this.gameCardList);
            } else {
                category.setData(this.appCardList);
            }
        } else if (holder instanceof VideoBannerHolder) {
            // The banner index is the row's distance from the first card after the header. For
            // example, a header at row 6 and position 9 binds banner 2. Rows before the first
            // card, or past the end of the list, are left unbound.
            int firstBannerPosition = findPositionOfType(8) + 1;
            if (firstBannerPosition > position) return;
            int index = position - firstBannerPosition;
            if (bannerList != null && index < bannerList.size()) {
                ((VideoBannerHolder) holder).bindBanner(bannerList.get(index), index);
            }
        } else if (holder instanceof FooterViewHolder) {
            ((FooterViewHolder) holder).bind(false, secondLoaded);
        }
    }

    /**
     * 生成对应类型的ViewHolder
     *
     * @param parent   组别
     * @param viewType 类型
     * @return holder
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        RecyclerView.ViewHolder holder;
        // Type numbers must match the ones from getItemViewType; any type not listed, including
        // the footer's 11, builds a footer.
        switch (viewType) {
            case 1:
                // 顶部区域
                holder = new DailyRecommendHolder(inflater, parent, fragment);
                break;
            case 2:
                // 轮播节点区域
                holder = new HotGameBannerHolder(inflater, parent, videoCardView, fragment);
                break;
            case 3:
                // 卡片组
                holder = new CardGroupViewHolder(inflater, parent);
                break;
            case 4:
                // 排行榜区域
                holder = new TimelineHolder(inflater, parent);
                break;
            case 5:
                holder = new RankSectionHolder(inflater, parent);
                break;
            case 6:
                // 游戏分类标签
                holder = new HotAppViewHolder(inflater, parent, "game");
                break;
            case 7:
                // 应用分类标签
                holder = new HotAppViewHolder(inflater, parent, "app");
                break;
            case 8:
                // Banner items header
                holder = new BannerHolder(inflater, parent);
                break;
            case 9:
                // 右侧banner
                holder = new VideoBannerHolder.ReversedVideoHolder(inflater, parent, videoCardView);
                break;
            case 10:
                // 左侧banner
                holder = new VideoBannerHolder.StandardVideoHolder(inflater, parent, videoCardView);
                break;
            default:
                // Footer
                holder = new FooterViewHolder(inflater, parent, true);
                break;
        }

        return holder;
    }

    /**
     * 局部刷新View
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        boolean partialUpdate;
        // Only the first payload is checked; any other payload, or none, leads to a full bind.
        if (!payloads.isEmpty()) {
            Object payload = payloads.get(0);
            partialUpdate = payload instanceof String && payload.equals("payload_start_video");
        } else {
            partialUpdate = false;
        }

        if (partialUpdate) {
            // The video-start payload plays only when the holder is a MiniGameProxy and a video
            // view exists; otherwise the row falls back to a full bind.
            if (videoCardView != null && holder instanceof MiniGameProxy) {
                videoCardView.playVideo((MiniGameProxy) holder);
                return;
            }
        }
        onBindViewHolder(holder, position);
    }
}
