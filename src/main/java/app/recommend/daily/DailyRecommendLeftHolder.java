/*
 * Fills the large daily-recommend card from one Banner: a cover image, a title row, and an app
 * strip with icon, name, labels and an action button for the banner's app. bindBanner sets the
 * banner field first and then calls bindAppData. bindAppData picks among three visibility states,
 * based on whether an app with a non-negative id is present, whether a placeholder is wanted and
 * whether a banner is bound. initViews finds the views and puts one click handler on both the card
 * and the action button, which opens the banner URL. It also puts the card in the placeholder
 * state before any data arrives. The tracking getters report the bound app and a one-based
 * position.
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
import androidx.core.content.res.ResourcesCompat;

import com.obbedex.store.R;
import com.obbedex.store.base.AppDetailNavigator;
import com.obbedex.store.base.TrackedAppClickHandler;
import com.obbedex.store.data.AppData;
import com.obbedex.store.data.Banner;
import com.obbedex.store.recommend.fragment.MainPageFragment2;
import com.obbedex.store.recommend.view.HoverScaleViewImpl;
import com.obbedex.store.user.login.ViewHelper;
import com.obbedex.store.util.AppViewUtils;
import com.obbedex.store.util.ImageLoadUtil;
import com.obbedex.store.util.TextStrokeUtils;
import com.obbedex.store.view.AppButton;
import com.obbedex.store.view.ExposureViewHolder;
import com.obbedex.store.view.LabelView;

import java.util.HashMap;

/**
 * 每日推荐左侧大卡片 ViewHolder
 * 显示横幅内容，点击跳转到横幅链接
 */
public class DailyRecommendLeftHolder extends ExposureViewHolder {
    // 图片
    private HoverScaleViewImpl.HoverScaleImageView coverImage;
    /**
     * Any of these may be null if the layout lacks the id; writes to them are guarded by null
     * checks or setViewVisibility.
     */
    private View titleRow;
    private View labelRow;
    private TextView titleText;
    private View placeholderView;
    private TextView descText;
    private View descRow;
    private LabelView labelTop;
    private ImageView iconImage;
    private TextView nameText;
    private View infoBlock;
    private LabelView labelBottom;
    private View buttonSpacer;
    private AppButton actionButton;
    private View bottomDivider;

    // 当前绑定数据
    private Banner banner = null;
    /**
     * The app shown in the strip, or null; getTrackApp reads it.
     */
    private AppData appData = null;
    /**
     * Zero-based index in the grid; a null bind does not update it.
     */
    private int position = 0;

    public DailyRecommendLeftHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent, MainPageFragment2 fragment) {
        super(inflater.inflate(R.layout.layout_daily_recommend_left_item, parent, false));
        Resources resources = parent.getResources();
        initViews(itemView, resources, fragment);
    }

    /**
     * 设置banner数据
     */
    public void bindBanner(Banner newBanner, int newPosition) {
        if (newBanner == null) {
            // The field is cleared before bindAppData because that method reads it to decide the
            // placeholder and description rows.
            this.banner = null;
            // Passing true puts the card into the placeholder state rather than hiding the strip.
            bindAppData(null, true);
            setViewVisibility(titleRow, View.GONE);
            return;
        }
        // Must be set before bindAppData below, for the same reason as in the null path.
        this.banner = newBanner;
        this.position = newPosition;

        Context context = itemView.getContext();

        // 设置封面图片
        if (coverImage != null && context != null) {
            ImageLoadUtil.loadImageForView(newBanner.getImageUrl(), coverImage);
        }

        //设置标题和描述
        String titleString = newBanner.getTitle();
        if (titleText != null) {
            titleText.setText(titleString);
        }
        String descString = newBanner.getDescription();
        if (descText != null) {
            descText.setText(descString);
        }
        // The title row shows only when both title and description are non-empty; a banner with a
        // title but an empty description hides the whole row.
        boolean visible = titleString != null && !titleString.isEmpty() && descString != null && !descString.isEmpty();
        setViewVisibility(titleRow, visible ? View.VISIBLE : View.GONE);

        //设置应用数据
        bindAppData(newBanner.getAppInfo(), false);

        // Exposure is refreshed only for a real banner, not on the null path above.
        refreshExposure();
    }

    private void setViewVisibility(@Nullable View view, int visibility) {
        if (view == null) {
            return;
        }
        if (view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    private void bindAppData(@Nullable AppData detail, boolean placeholder) {
        this.appData = detail;
        Context context = itemView.getContext();
        int placeholderVisibility = View.VISIBLE;
        int frameVisibility;
        int appVisibility;
        // There are three outcomes. A valid app (id 0 or more) shows the frame and app views and
        // hides the placeholders. No valid app with placeholder true shows the frame and the
        // placeholders. No valid app with placeholder false hides all three groups.
        if(detail != null && detail.getAppId() >= 0){
            frameVisibility = View.VISIBLE;
            placeholderVisibility = View.GONE;
            appVisibility = View.VISIBLE;
        } else {
            if (placeholder) {
                frameVisibility = View.VISIBLE;
            } else {
                frameVisibility = View.GONE;
                placeholderVisibility = View.GONE;
            }
            appVisibility = View.GONE;
        }
        // placeholderView and descRow also depend on the banner: with a banner bound both are
        // hidden, and without one they follow placeholderVisibility.
        setViewVisibility(placeholderView, banner != null ? View.GONE : placeholderVisibility);
        setViewVisibility(descRow, banner == null ? placeholderVisibility : View.GONE);

        setViewVisibility(labelRow, frameVisibility);
        setViewVisibility(labelTop, appVisibility);
        // The icon follows the frame, so it also shows in the placeholder state, where its
        // drawable is cleared below.
        setViewVisibility(iconImage, frameVisibility);
        setViewVisibility(nameText, appVisibility);
        setViewVisibility(infoBlock, placeholderVisibility);
        setViewVisibility(labelBottom, appVisibility);
        setViewVisibility(buttonSpacer, placeholderVisibility);
        setViewVisibility(actionButton, appVisibility);
        setViewVisibility(bottomDivider, placeholderVisibility);

        // These fills check only for a null detail, so an app with a negative id is still written
        // into views that the visibility step has hidden.
        if (labelTop != null && detail != null) {
            AppViewUtils.showLabels(detail, labelTop, 2);
        }
        if (iconImage != null) {
            if (detail != null) {
                AppViewUtils.loadAppIcon(context, detail, iconImage);
            } else {
                // Clears a previous app's icon when the card is reused without an app.
                iconImage.setImageDrawable(null);
            }
        }
        if (nameText != null && detail != null) {
            nameText.setText(detail.getName());
        }
        if (labelBottom != null && detail != null) {
            AppViewUtils.showDefaultLabels(detail, labelBottom);
        }
        if (actionButton != null && detail != null) {
            actionButton.setAppData(detail);
        }
    }

    private void initViews(@NonNull View view, Resources resources, MainPageFragment2 fragment) {
        if (view == null) {
            return;
        }

        view.setBackgroundResource(R.drawable.bg_daily_recommend_left);
        // The border colour and elevation are applied only when resources are available; the
        // background is set either way.
        if (resources != null) {
            int borderColor = ResourcesCompat.getColor(resources, R.color.color_black_1A, null);
            ViewHelper.setCornerWithColorAndElevation(view, resources, borderColor, 4f);
        }

        coverImage = view.findViewById(R.id.iv_cover);
        // Both hover setup steps are skipped when no fragment is given.
        if (coverImage != null && fragment != null) {
            coverImage.initViewImpl();
            fragment.addTouchListener(coverImage);
        }

        titleRow = view.findViewById(R.id.vg_title);
        labelRow = view.findViewById(R.id.vg_label);

        titleText = view.findViewById(R.id.tv_title);
        placeholderView = view.findViewById(R.id.placeholder_view);
        TextStrokeUtils.setBoldStroke(titleText);

        descText = view.findViewById(R.id.tv_desc);
        descRow = view.findViewById(R.id.vg_desc);
        labelTop = view.findViewById(R.id.label_top);
        if (labelTop != null) {
            labelTop.setClickFrom(getModuleName());
        }

        iconImage = view.findViewById(R.id.iv_icon);
        if (iconImage != null) {
            ViewHelper.setRoundOutlineRes(iconImage, R.dimen.daily_recommend_icon_radius);
        }

        nameText = view.findViewById(R.id.tv_name);
        infoBlock = view.findViewById(R.id.vg_info);
        labelBottom = view.findViewById(R.id.label_bottom);
        if(labelBottom != null) {
            labelBottom.setClickFrom(getModuleName());
        }
        buttonSpacer = view.findViewById(R.id.placeholder_button_view);
        actionButton = view.findViewById(R.id.btn_action);
        bottomDivider = view.findViewById(R.id.v_divider);


        TrackedAppClickHandler listener = new TrackedAppClickHandler(this) {

            @Override
            public String getLogDetailCallEntry() {
                return "首页";
            }

            @Override
            public void onItemViewClick(View v) {
                // The base handler runs before the banner navigation.
                super.onItemViewClick(v);
                // The field is read at click time, so the click follows the most recently bound
                // banner.
                if (DailyRecommendLeftHolder.this.banner != null) {
                    try {
                        String banUrl = DailyRecommendLeftHolder.this.banner.getUrl();
                        // A null URL does nothing; a parse or navigation error is caught and
                        // printed so the click does not crash.
                        if(banUrl != null) {
                            Uri uri = Uri.parse(banUrl);
                            AppDetailNavigator.gotoUri(v.getContext(), uri, DailyRecommendLeftHolder.this.getModuleName(), null);
                            if (coverImage != null) {
                                // Turns off the hover zoom on the cover once navigation has been
                                // started.
                                coverImage.setHoverScale(false);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        };

        if (actionButton != null) {
            // The action button shares this listener, so pressing it runs the same banner
            // navigation as tapping the card.
            actionButton.setOnClickListener(listener);
        }

        view.setOnClickListener(listener);
        // Starts in the placeholder state; banner is still null here, so placeholderView and
        // descRow are shown.
        bindAppData(null, true);
    }

    @Override
    public String getModuleName() {
        return "每日推荐左侧卡片";
    }

    @Override
    public int getListPosition() {
        // Reported one-based, so position 0 reports 1.
        return position + 1;
    }

    @Override
    public AppData getTrackApp() {
        // Returns an empty AppData instead of null when no app is bound.
        return appData == null ? new AppData() : appData;
    }

    @Override
    public HashMap getTrackParams() {
        return new HashMap<>(0);
    }
}
