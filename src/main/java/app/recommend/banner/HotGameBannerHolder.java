/*
 * Drives a hot-game banner carousel plus a row of text tabs, one per banner, that act as its page
 * indicator. bindViews runs from the constructor, finds both views and wires the carousel's page
 * callback to updatePageSelection, which toggles the selected state of the tab at the reported
 * page. bindBanners feeds the list to the carousel and rebuilds the tabs. A tap on a tab, or a
 * hover that lasts 400 ms, sends the tab's index to the carousel through onItemClick. Hovering the
 * tab row or a tab also sets the carousel's hovering flag, so the two views share that state.
 */
package app.recommend.banner;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.obbedex.store.R;
import com.obbedex.store.data.Banner;
import com.obbedex.store.recommend.VideoCardRecyclerView;
import com.obbedex.store.recommend.fragment.MainPageFragment2;
import com.obbedex.store.recommend.view.HotGameBannerView;
import com.obbedex.store.recommend.view.HoverScaleViewImpl;
import com.obbedex.store.user.login.ViewHelper;
import com.obbedex.store.util.TextStrokeUtils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.List;

/**
 * 热门游戏横幅 ViewHolder
 */
public class HotGameBannerHolder extends RecyclerView.ViewHolder {
    
    // 横幅容器和数据
    private HoverScaleViewImpl.HoverScaleLinearLayout hoverLayout;
    /**
     * Null when the layout has no recommend_banner view; each use copies it to a local and checks
     * for null first.
     */
    private HotGameBannerView bannerView;
    /**
     * The last list passed to bindBanners, kept only so that binding the same list instance again
     * skips the rebuild.
     */
    private List banners;

    public HotGameBannerHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent, VideoCardRecyclerView videoCardView,
                               MainPageFragment2 fragment) {
        super(inflater.inflate(R.layout.layout_hot_game_banner_item, parent, false));
        bindViews(itemView, videoCardView, fragment);
    }

    private void bindViews(@NonNull View view, VideoCardRecyclerView videoCardView,
                           MainPageFragment2 fragment) {
        if (view == null) {
            return;
        }
        TextView titleView = view.findViewById(R.id.hot_game_banner_title_view);
        if (titleView != null) {
            TextStrokeUtils.setBoldStroke(titleView);
        }
        hoverLayout = view.findViewById(R.id.img_layout);
        if (hoverLayout != null) {
            // The tab row stays hidden until bindBanners has a non-empty list to show.
            ViewHelper.setVisibilitySafe(hoverLayout, View.GONE);
            hoverLayout.setViewImpl(new HoverScaleViewImpl() {

                @Override
                public void setHovered(boolean isHover) {
                    // The field is read when the hover happens, not when this listener is built,
                    // so it sees bannerView even though that is assigned further down.
                    final HotGameBannerView banner = bannerView;
                    if (banner != null) {
                        banner.setHovering(isHover);
                    }
                }
            });
        }
        bannerView = view.findViewById(R.id.recommend_banner);
        if (bannerView != null) {
            bannerView.setVideoCardRecyclerView(videoCardView);
            bannerView.setMainPageFragment(fragment);
            bannerView.setBannerPageCallback(this::updatePageSelection);
        }
    }

    /**
     * 轮播状态回调
     */
    private void updatePageSelection(final int position, final boolean select){
        final HoverScaleViewImpl.HoverScaleLinearLayout layout = this.hoverLayout;
        if (layout == null) {
            return;
        }
        try {
            // Tab index matches page index because bindBanners adds one tab per banner in list
            // order; an out-of-range position, such as 5 with 3 tabs, is ignored.
            if (position >= 0 && position < layout.getChildCount()) {
                final View view = layout.getChildAt(position);
                if (view != null) {
                    // Selection changes only when it differs, so repeated callbacks for the same
                    // page leave the tab alone.
                    if (select && !view.isSelected()) {
                        view.setSelected(true);
                    } else if (!select && view.isSelected()) {
                        view.setSelected(false);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 绑定横幅数据
     * @param bannerDataList 横幅数据列表
     */
    public void bindBanners(List bannerDataList) {
        if (bannerDataList == null) {
            return;
        }
        // This is an identity check only: a different list with equal contents still rebuilds
        // every tab, while a list changed in place and bound again does nothing.
        if (this.banners == bannerDataList) {
            return;
        }
        this.banners = bannerDataList;

        int currentPage = -1;
        final HotGameBannerView banner = bannerView;
        if(banner != null){
            banner.setBannerData(bannerDataList);
            // The current page is read after setBannerData so that the matching tab starts
            // selected; it stays -1 without a carousel, which leaves every tab unselected.
            currentPage = banner.getCurrentItem();
        }

        Context context = itemView.getContext();
        Resources resources = itemView.getResources();

        // An empty list has still reached setBannerData above; only the tab row is hidden.
        if (hoverLayout == null || bannerDataList.isEmpty() || context == null || resources == null) {
            ViewHelper.setVisibilitySafe(hoverLayout, View.GONE);
            return;
        }
        ViewHelper.setVisibilitySafe(hoverLayout, View.VISIBLE);

        // Old tabs are dropped before the rebuild, so after the loop the tab count equals
        // bannerCount.
        hoverLayout.removeAllViews();
        final int padding = resources.getDimensionPixelSize(R.dimen.dp_2);
        final int textSize = resources.getDimensionPixelSize(R.dimen.dp_13);
        int color = ResourcesCompat.getColor(resources, R.color.white_4d, null);

        final int bannerCount = bannerDataList.size();
        for (int i = 0; i < bannerCount; i++) {
            final int position = i;
            // The list is raw, so each element must be a Banner or this cast throws.
            Banner data = (Banner) bannerDataList.get(position);
            final TextView child = new TextView(context);
            child.setPadding(0, padding, 0, padding);
            child.setGravity(Gravity.CENTER);
            child.setBackgroundResource(R.drawable.bg_selector_recommend_banner_item_indicator);
            child.setMaxLines(1);
            child.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            child.setTextColor(color);
            child.setText(data.getTitle());
            // The tag carries the banner index that onItemClick later passes to setStep.
            child.setTag(position);
            if (currentPage == position) {
                child.setSelected(true);
            }
            child.setOnClickListener(this::onItemClick);
            child.setOnHoverListener(new View.OnHoverListener() {
                // Each tab has its own listener and so its own last scheduling time.
                private long lastHoverTime = 0;
                @Override
                public boolean onHover(View v, MotionEvent event) {
                    if (event == null) {
                        return false;
                    }
                    if (v == null) {
                        return false;
                    }
                    final int action = event.getAction();
                    if (action == MotionEvent.ACTION_HOVER_ENTER) {
                        final HotGameBannerView banner = bannerView;
                        if(banner != null){
                            banner.setHovering(true);
                        }
                        final long time = event.getEventTime();
                        // At most one delayed click is scheduled per 400 ms per tab. For example,
                        // entering at 1000 ms schedules one, re-entering at 1300 ms (a gap of 300)
                        // does not, and re-entering at 1500 ms (a gap of 500) schedules another.
                        if (lastHoverTime == 0 || ( time - lastHoverTime) > 400) {
                            lastHoverTime = time;
                            // The click fires only if the tab is still hovered 400 ms later, so
                            // passing over a tab does not change the page.
                            v.postDelayed(()->{
                                clickIfHovered(v);
                            }, 400);
                        }
                    }
                    // Returning false lets the view's own hover handling run, which updates
                    // isHovered; clickIfHovered depends on that state.
                    return false;
                }
                private void clickIfHovered(@NonNull View view) {
                    try {
                        // performClick reaches onItemClick through the click listener, just like a
                        // tap.
                        if (view.isHovered()) {
                            view.performClick();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            hoverLayout.addView(child);
        }
    }

    private void onItemClick(View itemView) {
        final HotGameBannerView banner = this.bannerView;
        if(itemView == null || banner == null) {
            // The click is still reported to the tracking helper on this early path, as it is at
            // the end of the method.
            SensorsDataAutoTrackHelper.trackViewOnClick(itemView);
            return;
        }
        try {
            Object object = itemView.getTag();
            // Tags other than Integer are ignored; bindBanners stores an Integer index on each
            // tab.
            if(object instanceof Integer) {
                banner.setStep((int)object);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(itemView);
    }

}
