/*
 * Fills one small daily-recommend card from a RecommendSmallCard: a cover image, a title, and a
 * description made by joining the card's tags with " | ". bindCard records the card and position,
 * sets each text and hides it when empty, and shows the divider only when at least one text is
 * showing. A click on the card opens the card's URL. When the root view is a hover-scale layout,
 * it is registered with the fragment and scales the cover image. The tracking overrides report the
 * card's app and a one-based position, and add the card's title and name to the event data.
 */
package app.recommend.daily;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obbedex.store.R;
import com.obbedex.store.base.AppDetailNavigator;
import com.obbedex.store.base.TrackedAppClickHandler;
import com.obbedex.store.data.AppData;
import com.obbedex.store.recommend.data.RecommendSmallCard;
import com.obbedex.store.recommend.fragment.MainPageFragment2;
import com.obbedex.store.recommend.view.HoverScaleViewImpl;
import com.obbedex.store.user.login.ViewHelper;
import com.obbedex.store.util.ImageLoadUtil;
import com.obbedex.store.view.ExposureViewHolder;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 每日推荐右侧小卡片 ViewHolder
 * 显示卡片标题与标签，点击跳转到指定链接
 */
public class DailyRecommendRightHolder extends ExposureViewHolder {

    // UI 组件
    private ImageView coverImage;
    private TextView titleText;
    private TextView descText;
    private View footerDivider;

    // 当前绑定数据
    private RecommendSmallCard card = null;
    private AppData appData = null;
    private int position = 0;

    public DailyRecommendRightHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent, MainPageFragment2 fragment) {
        super(inflater.inflate(R.layout.layout_daily_recommend_right_item, parent, false));
        Resources resources = parent.getResources();
        initViews(itemView, resources, fragment);
    }

    private void initViews(@NonNull View view, Resources resources, MainPageFragment2 fragment) {
        if (view == null) {
            return;
        }

        // Hover wiring applies only when the inflated root is a HoverScaleConstraintLayout;
        // otherwise the card has no hover scaling.
        final boolean isScaleView = (view instanceof HoverScaleViewImpl.HoverScaleConstraintLayout);
        if(isScaleView && fragment != null){
            fragment.addTouchListener((HoverScaleViewImpl.HoverScaleConstraintLayout) view);
        }

        if (resources != null) {
            // resources serves only as a gate here; without it the rounded outline is not set.
            ViewHelper.setDefaultRoundOutline(view);
        }

        // 封面图片
        coverImage = view.findViewById(R.id.daily_recommend_cover_img);
        // The cover image is what scales on hover, not the whole card.
        if(isScaleView && coverImage != null) {
            ((HoverScaleViewImpl.HoverScaleConstraintLayout) view).setScaleView(coverImage);
        }

        // 文字信息
        titleText = view.findViewById(R.id.daily_recommend_title);
        descText = view.findViewById(R.id.daily_recommend_desc);

        // 底部分隔线
        footerDivider = view.findViewById(R.id.daily_recommend_divider);

        view.setOnClickListener(new TrackedAppClickHandler(this) {
            @Override
            public String getLogDetailCallEntry() {
                return "首页";
            }
            @Override
            public void onItemViewClick(View v) {
                super.onItemViewClick(v);
                // The card is read at click time; a null card or URL does nothing, and any parse
                // or navigation error is caught and printed.
                if(DailyRecommendRightHolder.this.card != null) {
                    try {
                        String url = DailyRecommendRightHolder.this.card.getUrl();
                        if(url != null) {
                            Uri uri = Uri.parse(url);
                            AppDetailNavigator.gotoUri(v.getContext(), uri, DailyRecommendRightHolder.this.getModuleName(), null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 设置卡片数据
     *
     * @param cardData 卡片数据
     */
    public void bindCard(@Nullable RecommendSmallCard cardData, int newPosition) {
        // Card and position are stored even for null, so a null bind still clears the card used by
        // clicks and tracking.
        this.card = cardData;
        this.position = newPosition;

        Context context = itemView.getContext();
        if (cardData == null) {
            // A null card returns before the views are touched, so the previous image, texts and
            // appData stay in place.
            return;
        }
        // This may be null, in which case getTrackApp substitutes an empty AppData.
        this.appData = cardData.getAppInfo();

        // 设置封面图片
        if (coverImage != null && context != null) {
            ImageLoadUtil.loadImageForView(cardData.getImageUrl(), coverImage);
        }

        boolean titleVisible = false, descVisible = false;
        if(titleText != null) {
            // 标题
            String title = cardData.getTitle();
            // The text is set before the visibility check, so a null or empty title clears the
            // text and hides the view.
            titleText.setText(title);
            if(title != null && !title.isEmpty()) {
                titleVisible = true;
            }
            int visibility = titleVisible ? View.VISIBLE : View.GONE;
            ViewHelper.setVisibilitySafe(titleText, visibility);
        }
        if(descText != null) {
            // 描述
            StringBuilder descBuilder = joinTags(cardData);
            // joinTags returns null when there is no tag list; setText(null) shows empty text, and
            // the view is hidden below.
            descText.setText(descBuilder);
            if(descBuilder != null && descBuilder.length() > 0) {
                descVisible = true;
            }
            int visibility = descVisible ? View.VISIBLE : View.GONE;
            ViewHelper.setVisibilitySafe(descText, visibility);
        }

        // 判断是否显示底部分隔线
        if(footerDivider != null) {
            // A card with a title but no tags keeps the divider; a card with neither hides it.
            boolean show = titleVisible || descVisible;
            int visibility = (show ? View.VISIBLE : View.GONE);
            ViewHelper.setVisibilitySafe(footerDivider, visibility);
        }
        refreshExposure();
    }


    /**
     * Skips null and empty tags and places separators only between kept ones, so ["RPG", null, "",
     * "Online"] yields "RPG | Online". A list with no usable tags gives an empty builder rather
     * than null, and each element must be a String or the cast throws.
     */
    private static StringBuilder joinTags(@Nullable RecommendSmallCard cardData) {
        if (cardData == null) {
            return null;
        }
        List parts = cardData.getTags();
        if (parts == null) {
            return null;
        }
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parts.size(); i++) {
            String part = (String) parts.get(i);
            if (part != null && !part.isEmpty()) {
                if(sb.length() > 0) {
                    sb.append(" | ");
                }
                sb.append(part);
            }
        }
        return sb;
    }

    @Override
    public String getModuleName() {
        return "每日推荐右侧卡片";
    }

    @Override
    public int getListPosition() {
        // Reported one-based, so card index 0 reports 1.
        return position + 1;
    }

    @Override
    public AppData getTrackApp() {
        return appData == null ? new AppData() : appData;
    }

    @Override
    public HashMap getTrackParams() {
        return new HashMap<>(0);
    }

    @Override
    public JSONObject addExtraProperties(JSONObject data) {
        // Starts from the base properties; a null result is replaced by a new object only when
        // there is a card to add.
        JSONObject result = super.addExtraProperties(data);
        try {
            if(card != null) {
                if(result == null){
                    result = new JSONObject();
                }
                // A failure while adding is caught and printed, and whatever was built so far is
                // returned.
                result.put("title", card.getTitle());
                result.put("name", card.getName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
