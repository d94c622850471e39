/*
 * Pager adapter for the app detail screen. Page 0 is the info page. The last page is a
 * recommendations page when recommendations are non-empty. Any other position gets the section
 * page. Page holders are created lazily in instantiateItem and kept in fields, and the setters
 * push data straight into whichever holders already exist. Article items are also kept in a
 * buffer, so a holder created later is seeded with all of them. getItemPosition returns
 * POSITION_NONE, so every notifyDataSetChanged makes the pager rebuild its pages.
 */
package app.article;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.obbedex.store.R;
import com.obbedex.store.StoreManager;
import com.obbedex.store.appdetail.AppDetailFragment;
import com.obbedex.store.data.AppData;
import com.obbedex.store.data.Coupon;
import com.obbedex.store.data.Gift;
import com.obbedex.store.recommend.view.AppDetailScrollView;

import app.detail.AppDetailNavigator;
import app.detail.AppDetailSectionViewHolder;
import app.detail.TagsViewHolder;

import java.util.ArrayList;
import java.util.List;

public class AppDetailPagerAdapter extends PagerAdapter {
    private final AppDetailFragment fragment;
    private final AppDetailScrollView scrollView;
    private AppData appData;
    private AppDetailNavigator infoPage;
    private AppDetailSectionViewHolder detailPage;
    private TagsViewHolder recommendPage;
    private String subtitle;
    /**
     * Null or empty means there is no recommendations page; see getCount.
     */
    private List recommendations;
    /** The article cards received so far, for a page made after they came (the pager makes its pages at its first layout). */
    private final List articles = new ArrayList();
    /**
     * The most recent hasMore flag, replayed together with the buffer when a page holder is
     * created.
     */
    private boolean articlesHaveMore;

    public AppDetailPagerAdapter(AppDetailFragment fragment, AppDetailScrollView scrollView) {
        this.fragment = fragment;
        this.scrollView = scrollView;
    }

    private boolean hasRecommendations() {
        return recommendations != null && !recommendations.isEmpty();
    }

    /**
     * Sends the current list, which may be null after clearData, to every holder that exists.
     */
    private void pushRecommendations() {
        if (infoPage != null) {
            infoPage.setTags(recommendations);
        }
        if (recommendPage != null) {
            recommendPage.bindTags(recommendations);
        }
    }

    public void updateItems(List items, boolean hasMore) {
        // The buffer accumulates every batch, but the live holders receive only the new batch.
        // This works because they append as well.
        articles.addAll(items);
        articlesHaveMore = hasMore;
        if (infoPage != null) {
            infoPage.appendArticles(items, hasMore);
        }
        if (detailPage != null) {
            detailPage.bindData(items, hasMore);
        }
        notifyDataSetChanged();
    }

    public void resetPages() {
        // Clears the buffer but keeps articlesHaveMore; the next updateItems overwrites it.
        articles.clear();
        if (infoPage != null) {
            infoPage.clearRecommendApps();
        }
        if (detailPage != null) {
            detailPage.reset();
        }
        notifyDataSetChanged();
    }

    /**
     * 清除所有应用详情页数据
     */
    public void clearData() {
        appData = null;
        subtitle = null;
        // Drops only the section holder. The info and recommendations holders stay, so the next
        // instantiateItem at a middle position builds a fresh section page.
        detailPage = null;
        recommendations = null;
        articles.clear();
        pushRecommendations();
        notifyDataSetChanged();
    }

    public boolean isPageReady(int index) {
        return detailPage != null && detailPage.containsItem(index);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only the view at position 1 is detached. Views of other positions stay in the container
        // and are reused, which is why instantiateItem adds a view only when it has no parent.
        if (position == 1)
            container.removeView((View) object);
    }

    public boolean isNotBusy() {
        return detailPage == null || !detailPage.hasItems();
    }

    public void onPageSelected(int position) {
        if (detailPage == null) {
            return;
        }
        detailPage.scrollToItem(position);
    }

    @Override
    public int getCount() {
        // One page for info, plus one when a subtitle is set, plus one when recommendations exist.
        // Example: subtitle "x" and 3 recommendations gives 3 (info, section, recommendations). An
        // empty subtitle with recommendations gives 2, and position 1 is then the recommendations
        // page.
        int count = TextUtils.isEmpty(subtitle) ? 1 : 2;
        if (hasRecommendations()) {
            count++;
        }
        return count;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE tells the pager that every page changed, so destroyItem and
        // instantiateItem run again and appData is rebound.
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Position 0 gets the detail tab title. Every other position gets the info tab title,
        // including the recommendations page. With no application context, the base class result
        // (null) is returned.
        Context context = StoreManager.getApplication();
        if (context == null) {
            return super.getPageTitle(position);
        } else if (position == 0) {
            return context.getString(R.string.app_detail_tab_detail);
        } else {
            return context.getString(R.string.app_detail_tab_info);
        }
    }

    public void releasePage() {
        if (null == detailPage) {
            return;
        }
        detailPage.scrollToDefault();
    }

    @NonNull
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView;
        if (position == 0) {
            // The info holder is built once. The fragment is asked to refresh, and any buffered
            // articles are replayed as a copy, so the holder never shares the buffer list.
            if (infoPage == null) {
                LayoutInflater inflater = LayoutInflater.from(container.getContext());
                infoPage = new AppDetailNavigator(inflater, container, fragment, scrollView);
                if (fragment != null)
                    fragment.refreshAll4Activity();
                if (!articles.isEmpty()) infoPage.appendArticles(new ArrayList(articles), articlesHaveMore);
            }
            // Rebinds on every instantiation, so data from setAppData reaches the page when the
            // pager rebuilds it.
            infoPage.bindAppData(appData);

            itemView = infoPage.itemView;
        } else if (position == getCount() - 1 && hasRecommendations()) {
            if (this.recommendPage == null) {
                LayoutInflater inflater = LayoutInflater.from(container.getContext());
                this.recommendPage = new TagsViewHolder(inflater, container);
                this.recommendPage.bindTags(recommendations);
            }
            itemView = this.recommendPage.itemView;
        } else {
            if (detailPage == null) {
                LayoutInflater inflater = LayoutInflater.from(container.getContext());
                detailPage = new AppDetailSectionViewHolder(inflater, container, fragment);
                if (!articles.isEmpty()) detailPage.bindData(new ArrayList(articles), articlesHaveMore);
            }
            itemView = detailPage.itemView;
        }

        itemView.setTag(R.id.position_tag, position);

        // Views left attached by destroyItem already have a parent, and adding them again would
        // throw IllegalStateException.
        if (itemView.getParent() == null) {
            container.addView(itemView);
        }
        return itemView;
    }

    @Override
    public boolean isViewFromObject(View view, @NonNull Object o) {
        // instantiateItem returns the view itself as the page key, so identity comparison is
        // enough.
        return view == o;
    }


    public void setAppData(AppData appData, String subtitle) {
        this.appData = appData;
        // A non-empty subtitle adds the section page to getCount.
        this.subtitle = subtitle;
        notifyDataSetChanged();
    }


    public void setActivityList(List list) {
        // This call and the coupon, gift and reward setters discard their data if the info page
        // does not exist yet. Unlike articles, that data is not buffered.
        if (infoPage == null) return;
        infoPage.setActivities(list);
        notifyDataSetChanged();
    }


    public void setRecommendations(List list) {
        this.recommendations = list;
        pushRecommendations();
        notifyDataSetChanged();
    }


    public void setCouponList(List list, AppData mainAppData) {
        if (infoPage == null) return;
        infoPage.setCoupons(list, mainAppData);
        notifyDataSetChanged();
    }


    public void setGiftList(List list, AppData mainAppData) {
        if (infoPage == null) return;
        infoPage.setGifts(list, mainAppData);
        notifyDataSetChanged();
    }


    public void setRelatedAppList(List list, String tagName, String source) {
        if (infoPage != null) {
            // Passes the current appData along with the list, and refreshes the pager even when
            // there is no info page.
            infoPage.setRelatedApps(list, tagName, appData, source);
        }
        notifyDataSetChanged();
    }


    public void setRewardList(List list) {
        if (infoPage == null) return;
        infoPage.setRewards(list);
        notifyDataSetChanged();
    }

    /**
     * Updates one coupon in place, without notifyDataSetChanged, so no page is rebuilt.
     */
    public void showCoupon(Coupon coupon, AppData mainAppData) {
        if (infoPage == null) return;
        infoPage.updateCoupon(coupon, mainAppData);
    }

    public void showGift(Gift gift, AppData data) {
        if (infoPage == null) return;
        infoPage.updateGift(gift, data);
    }

}
