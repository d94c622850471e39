/*
 * Feeds a RecyclerView of recommendation cards from one CardGroupData, choosing among four holder
 * kinds by the adapter's layoutType: 1 gives update cards, 2 gives an early-access header followed
 * by trial cards, and any other value gives featured cards. Each holder inflates its layout once,
 * decides in initViews which shared view fields it fills, then shows a placeholder state until
 * bind hands it a card or null. bind stores the card and position, loads the card image, updates
 * the app views through updateViews and refreshes exposure tracking. Taps on a card or its install
 * button open the card's URL, and hover-scaling image views are registered with the parent list.
 * The header's height comes from computeItemHeight, which has to run before that holder is
 * created.
 */
package recommend.card;

import hover.SystemInfo;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.obbedex.store.R;
import com.obbedex.store.base.AppDetailNavigator;
import com.obbedex.store.base.TrackedAppClickHandler;
import com.obbedex.store.data.AppData;
import com.obbedex.store.recommend.data.CardData;
import com.obbedex.store.recommend.data.CardGroupData;
import com.obbedex.store.recommend.view.GradientTextView;
import com.obbedex.store.recommend.view.HoverScaleParentImpl;
import com.obbedex.store.recommend.view.HoverScaleViewImpl;
import com.obbedex.store.user.login.ViewHelper;
import com.obbedex.store.util.AppViewUtils;
import com.obbedex.store.util.ImageLoadUtil;
import com.obbedex.store.util.TextStrokeUtils;
import com.obbedex.store.view.AppButton;
import com.obbedex.store.view.ExposureAdapter;
import com.obbedex.store.view.ExposureViewHolder;
import com.obbedex.store.view.LabelView;

import java.util.HashMap;
import java.util.List;

/**
 * The item count is fixed by layout type, not by the number of cards, so positions without a card
 * are bound with null and show the placeholder state.
 */
public class CardListAdapter extends ExposureAdapter {

    /**
     * View type for every position when layoutType is 1.
     */
    private static final int TYPE_UPDATE = 1;

    /**
     * View type for position 0 when layoutType is 2; its holder takes remainingHeight, not
     * itemHeight, as its height.
     */
    private static final int TYPE_EARLY_ACCESS_HEADER = 2;

    /**
     * View type for every position after the first when layoutType is 2.
     */
    private static final int TYPE_EARLY_ACCESS_ITEM = 3;

    /**
     * View type for every position when layoutType is anything other than 1 or 2.
     */
    private static final int TYPE_FEATURED = 4;

    /**
     * Pixel size applied to each holder's root view, except the early-access header's height.
     */
    private final int itemWidth;
    private final int itemHeight;
    /**
     * Data for the current list; null until setCardGroup is called, and while it is null
     * onBindViewHolder binds nothing.
     */
    private CardGroupData cardGroup;
    /**
     * Passed to every bind call; a holder stores it as its moduleName when it is non-null.
     */
    private String clickFrom;
    /**
     * Receives the hover-scaling image views of the update, featured and early-access holders;
     * when null those views are still initialised but not registered.
     */
    private final HoverScaleParentImpl.HoverScaleParentRV hoverParent;
    /**
     * Selects the item count and the view types: 1 and 2 give six items, any other value eight.
     */
    private final int layoutType;
    /**
     * Read only when the early-access header holder is created; a value of zero or less is
     * replaced there by itemHeight.
     */
    private int remainingHeight;

    /**
     * All four values are final, so a different size or layout type needs a new adapter.
     */
    public CardListAdapter(int itemWidth, int itemHeight, HoverScaleParentImpl.HoverScaleParentRV hoverParent, int layoutType) {
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
        this.hoverParent = hoverParent;
        this.layoutType = layoutType;
    }

    /**
     * Replaces the data and asks for a full rebind through notifyDataSetChanged.
     */
    public void setCardGroup(CardGroupData cardGroup, String clickFrom) {
        this.cardGroup = cardGroup;
        this.clickFrom = clickFrom;
        notifyDataSetChanged();
    }

    // Height left for the first early-access card after five regular rows.
    public void computeItemHeight(int totalHeight, int availableHeight) {
        // Worked example: totalHeight 1000, itemHeight 150 and availableHeight 100 give 1000 - 750
        // - 100 = 150. A totalHeight of zero or less leaves the previous value in place. The
        // result only counts if it is set before the header holder is created, because that holder
        // fixes its height at creation.
        if (totalHeight > 0) {
            remainingHeight = totalHeight - itemHeight * 5 - availableHeight;
        }
    }

    @Override
    public int getItemCount() {
        // Both layouts show six items; layout 2 spends one of them on the header.
        if (layoutType == 1 || layoutType == 2) {
            return 6;
        }
        return 8;
    }

    @Override
    public int getItemViewType(int position) {
        int type;
        switch (layoutType) {
            case 1:
                type = TYPE_UPDATE;
                break;
            case 2:
                // Only the first slot of layout 2 is the header; every later slot is a trial card.
                if (position == 0) {
                    type = TYPE_EARLY_ACCESS_HEADER;
                } else {
                    type = TYPE_EARLY_ACCESS_ITEM;
                }
                break;
            default:
                type = TYPE_FEATURED;
                break;
        }
        return type;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Holders of other types, and any holder while no group is set, keep whatever content they
        // last showed.
        if (!(holder instanceof BaseCardHolder) || cardGroup == null) {
            return;
        }
        List cards = cardGroup.getCards();
        // A missing list or a position past the last card still binds, with null, so a recycled
        // holder drops its old card and goes back to the placeholder state. Example: layout 2 with
        // three cards leaves positions 3 to 5 as placeholders.
        if (cards == null || position < 0 || position >= cards.size()) {
            ((BaseCardHolder) holder).bind(null, position, clickFrom);
            return;
        }
        ((BaseCardHolder) holder).bind((CardData) cards.get(position), position, clickFrom);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case TYPE_UPDATE:
                return new UpdateCardHolder(inflater, parent, itemWidth, itemHeight, hoverParent);
            case TYPE_EARLY_ACCESS_HEADER:
                // This is the fallback when computeItemHeight was never called or found no
                // positive space. The fallback is written back, so a later header holder gets it
                // too.
                if (remainingHeight <= 0) {
                    remainingHeight = itemHeight;
                }
                return new EarlyAccessCardHolder(inflater, parent, itemWidth, remainingHeight, hoverParent);
            case TYPE_EARLY_ACCESS_ITEM:
                return new TrialCardHolder(inflater, parent, itemWidth, itemHeight);
            default:
                return new FeaturedCardHolder(inflater, parent, itemWidth, itemHeight, hoverParent);
        }
    }

    /**
     * Featured card: it uses the five-argument base constructor, so size, default corners, the
     * placeholder state and icon rounding are all applied before the image view is hooked into
     * hover scaling.
     */
    private static class FeaturedCardHolder extends BaseCardHolder {
        public FeaturedCardHolder(LayoutInflater inflater, ViewGroup parent, int width, int height, HoverScaleParentImpl.HoverScaleParentRV hoverParent) {
            super(inflater, parent, R.layout.recommend_card_featured_item, width, height);
            registerHoverView(hoverParent);
        }

        @Override
        protected void initViews(View itemView, Resources resources) {
            if (itemView == null) {
                return;
            }
            imageView = itemView.findViewById(R.id.card_image);
            // The cover is hidden but never stored in coverView, so updateViews never shows it
            // again; the same holds for the tag text and the three tag-name views below.
            View cover = itemView.findViewById(R.id.card_cover);
            if (cover != null) {
                setVisible(cover, View.GONE);
            }
            downloadCountView = itemView.findViewById(R.id.card_download_count);
            // The stroke and gradient styling applies only when the view is a GradientTextView,
            // but the field is kept either way, so updateViews still fills and toggles it.
            if (downloadCountView instanceof GradientTextView) {
                TextStrokeUtils.setMediumStroke(downloadCountView);
                downloadCountView.setTextColor(ResourcesCompat.getColor(resources, R.color.common_color_blue, null));
                ((GradientTextView) downloadCountView).setGradientColors(R.color.common_color_blue, R.color.common_color_blue_30_alpha);
            }
            tagView = itemView.findViewById(R.id.tag_holder);
            TextView tagTextView = itemView.findViewById(R.id.card_tag_text);
            if (tagTextView != null) {
                setVisible(tagTextView, View.GONE);
            }
            View firstTag = itemView.findViewById(R.id.tag_0_name);
            if (firstTag != null) {
                setVisible(firstTag, View.GONE);
            }
            if (itemView.findViewById(R.id.tag_1_name) != null) {
                setVisible(itemView.findViewById(R.id.tag_1_name), View.GONE);
            }
            View thirdTag = itemView.findViewById(R.id.tag_2_name);
            if (thirdTag != null) {
                setVisible(thirdTag, View.GONE);
            }
            iconView = itemView.findViewById(R.id.app_icon);
            if (iconView != null) {
                ViewGroup.LayoutParams layoutParams = iconView.getLayoutParams();
                // The margin changes only when the parent supplies margin-style params.
                if ((layoutParams instanceof ViewGroup.MarginLayoutParams) && resources != null) {
                    ((ViewGroup.MarginLayoutParams) layoutParams).setMarginStart(resources.getDimensionPixelOffset(R.dimen.card_padding_start));
                    iconView.setLayoutParams(layoutParams);
                }
            }
            nameView = itemView.findViewById(R.id.app_name);
            bottomView = itemView.findViewById(R.id.bottom_holder);
            // tag_holder_1 becomes tagsView, which updateViews fills from the bound card's tags.
            tagsView = itemView.findViewById(R.id.tag_holder_1);
            if (tagsView != null) {
                tagsView.setClickFrom(getModuleName());
            }
            footerView = itemView.findViewById(R.id.footer_holder);
            TextView description = itemView.findViewById(R.id.app_description);
            if (description != null) {
                setVisible(description, View.GONE);
            }
            installButton = itemView.findViewById(R.id.button_install);
            // Runs after installButton is found, so one click handler covers both the card and its
            // button.
            bindClickListeners(itemView, installButton);
            // actionView follows bottomState in updateViews, so it is visible only in the
            // placeholder state.
            actionView = itemView.findViewById(R.id.action_holder);
        }

        @Override
        public String getModuleName() {
            // Fixed name used as the click source of the tags view and passed to navigation when
            // the card is tapped.
            return "精选预约";
        }
    }

    /**
     * Header card for layout 2: it uses the three-argument base constructor, so it sizes itself
     * with the height chosen in onCreateViewHolder and sets its own placeholder state, and it gets
     * neither applyTheme nor applyIconStyle.
     */
    private static class EarlyAccessCardHolder extends BaseCardHolder {
        public EarlyAccessCardHolder(LayoutInflater inflater, ViewGroup parent, int width, int height, HoverScaleParentImpl.HoverScaleParentRV hoverParent) {
            super(inflater, parent, R.layout.recommend_card_update_item);
            setViewSize(itemView, width, height);
            updateViews(null, true);
            loadCardImage(null);
            registerHoverView(hoverParent);
        }

        @Override
        protected void initViews(View itemView, Resources resources) {
            if (itemView == null) {
                return;
            }
            // The outline is set here because the three-argument constructor this holder uses
            // never calls applyTheme.
            ViewHelper.applyOutline(itemView, resources, Color.WHITE, 0f, 0);
            imageView = itemView.findViewById(R.id.early_access_card_image);
            coverView = itemView.findViewById(R.id.early_access_card_cover);
            // GradientDrawable runs top to bottom by default, so the cover shades from the first
            // color resource at the top to the second at the bottom. The cover follows imageState,
            // so it appears only while a valid app is bound.
            if (coverView != null && resources != null) {
                GradientDrawable drawable = new GradientDrawable();
                drawable.setColors(new int[]{
                        ResourcesCompat.getColor(resources, R.color.common_white_00_alpha, null),
                        ResourcesCompat.getColor(resources, R.color.common_black_70_alpha, null)});
                coverView.setBackground(drawable);
            }
            iconView = itemView.findViewById(R.id.early_access_app_icon);
            nameView = itemView.findViewById(R.id.early_access_app_name);
            tagsView = itemView.findViewById(R.id.early_access_tag_holder);
            if (tagsView != null) {
                tagsView.setClickFrom(getModuleName());
            }
            // No download count, label, bottom, footer, description or action view is assigned, so
            // updateViews skips those, and in the placeholder state only the icon shows.
            installButton = itemView.findViewById(R.id.early_access_button_install);
            bindClickListeners(itemView, installButton);
        }

        @Override
        public String getModuleName() {
            // Same name as TrialCardHolder, so header and trial cards report one module.
            return "抢先体验";
        }
    }

    /**
     * Update card: it reuses the featured layout but reshapes it in initViews with a taller cover,
     * a label row instead of card tags, a visible description and tighter margins.
     */
    private static class UpdateCardHolder extends BaseCardHolder {
        public UpdateCardHolder(LayoutInflater inflater, ViewGroup parent, int width, int height, HoverScaleParentImpl.HoverScaleParentRV hoverParent) {
            super(inflater, parent, R.layout.recommend_card_featured_item, width, height);
            registerHoverView(hoverParent);
        }

        @Override
        public String getModuleName() {
            return "重磅更新";
        }

        @Override
        protected void initViews(View itemView, Resources resources) {
            super.initViews(itemView, resources);
            if (itemView == null) {
                return;
            }
            imageView = itemView.findViewById(R.id.card_image);
            coverView = itemView.findViewById(R.id.card_cover);
            if (coverView != null) {
                ViewGroup.LayoutParams layoutParams = coverView.getLayoutParams();
                if (layoutParams != null && resources != null) {
                    // The cover height is replaced by the card_cover_height_double dimension.
                    int dimen = resources.getDimensionPixelOffset(R.dimen.card_cover_height_double);
                    layoutParams.height = dimen;
                    coverView.setLayoutParams(layoutParams);
                }
            }
            // The download count is hidden and never stored in downloadCountView, so it stays
            // hidden.
            View downloadCount = itemView.findViewById(R.id.card_download_count);
            if (downloadCount != null) {
                setVisible(downloadCount, View.GONE);
            }
            tagView = itemView.findViewById(R.id.tag_holder);
            TextView tagTextView = itemView.findViewById(R.id.card_tag_text);
            if (tagTextView != null) {
                setVisible(tagTextView, View.GONE);
            }
            if (itemView.findViewById(R.id.tag_1_name) != null) {
                setVisible(itemView.findViewById(R.id.tag_1_name), View.GONE);
            }
            // The label row is filled in updateViews from the app data through
            // AppViewUtils.showLabels with a limit of 2.
            labelView = itemView.findViewById(R.id.label_holder);
            if (labelView != null) {
                labelView.setClickFrom(getModuleName());
            }
            iconView = itemView.findViewById(R.id.app_icon);
            if (iconView != null) {
                ViewGroup.LayoutParams layoutParams = iconView.getLayoutParams();
                if ((layoutParams instanceof ViewGroup.MarginLayoutParams) && resources != null) {
                    ((ViewGroup.MarginLayoutParams) layoutParams).setMarginStart(resources.getDimensionPixelOffset(R.dimen.card_padding_start_small));
                    iconView.setLayoutParams(layoutParams);
                }
            }
            nameView = itemView.findViewById(R.id.app_name);
            if (nameView != null) {
                TextStrokeUtils.setMediumStroke(nameView);
                ViewGroup.LayoutParams layoutParams = nameView.getLayoutParams();
                if ((layoutParams instanceof ViewGroup.MarginLayoutParams) && resources != null) {
                    ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
                    // The same dimension sets both side margins, so the name sits centred with
                    // equal insets.
                    marginLayoutParams.setMarginStart(resources.getDimensionPixelOffset(R.dimen.card_padding_start));
                    marginLayoutParams.setMarginEnd(resources.getDimensionPixelOffset(R.dimen.card_padding_start));
                    marginLayoutParams.topMargin = resources.getDimensionPixelOffset(R.dimen.card_padding_8);
                    nameView.setLayoutParams(layoutParams);
                }
            }
            bottomView = itemView.findViewById(R.id.bottom_holder);
            // tag_holder_1 is hidden and kept out of tagsView, so update cards never show the
            // card's tags.
            LabelView tags = itemView.findViewById(R.id.tag_holder_1);
            if (tags != null) {
                setVisible(tags, View.GONE);
            }
            footerView = itemView.findViewById(R.id.footer_holder);
            // Storing the description lets updateViews fill it with the app's intro and show it
            // alongside the other data views.
            descriptionView = itemView.findViewById(R.id.app_description);
            installButton = itemView.findViewById(R.id.button_install);
            if (installButton != null) {
                ViewGroup.LayoutParams layoutParams = installButton.getLayoutParams();
                if ((layoutParams instanceof ViewGroup.MarginLayoutParams) && resources != null) {
                    ((ViewGroup.MarginLayoutParams) layoutParams).setMarginEnd(resources.getDimensionPixelOffset(R.dimen.card_padding_start_small));
                }
            }
            bindClickListeners(itemView, installButton);
            actionView = itemView.findViewById(R.id.action_holder);
        }
    }

    /**
     * Shared view fields stay null unless a subclass's initViews assigns them, and the later steps
     * here check each one for null, so every subclass decides which parts of the card exist just
     * by what it assigns.
     */
    private abstract static class BaseCardHolder extends ExposureViewHolder {
        protected ImageView imageView;
        protected View coverView;
        protected TextView downloadCountView;
        protected View tagView;
        protected LabelView labelView;
        protected ImageView iconView;
        protected TextView nameView;
        protected View bottomView;
        protected TextView descriptionView;
        protected LabelView tagsView;
        protected View footerView;
        protected AppButton installButton;
        protected View actionView;
        /**
         * Last bound card; the click handler reads it at tap time and updateViews reads its tags.
         */
        protected CardData cardData;
        /**
         * App currently shown, reported to exposure tracking through getTrackApp; null in the
         * placeholder state.
         */
        protected AppData appData = null;

        /**
         * Zero-based adapter position from the last bind.
         */
        protected int position;
        /**
         * Taken from clickFrom in bind.
         */
        protected String moduleName;

        @Override
        public AppData getTrackApp() {
            if (appData == null) {
                return null;
            }
            return appData;
        }

        @Override
        public HashMap getTrackParams() {
            // An empty map means no extra tracking parameters.
            return new HashMap<>(0);
        }

        @Override
        public int getListPosition() {
            // Tracking counts from one, so adapter position 0 reports 1.
            return position + 1;
        }

        /**
         * Order matters: initViews must assign the view fields before sizing, theming, the
         * placeholder state and image loading use them. initViews is an overridable call made
         * inside this constructor, so a subclass override runs before the subclass constructor
         * body.
         */
        public BaseCardHolder(LayoutInflater inflater, ViewGroup parent, int layoutId, int width, int height) {
            super(inflater.inflate(layoutId, parent, false));
            initViews(itemView, parent.getResources());
            setViewSize(itemView, width, height);
            applyTheme(itemView, parent.getResources());
            updateViews(null, true);
            loadCardImage(null);
            applyIconStyle();
        }

        /**
         * Only inflates and finds views; the caller must then size the view and set the
         * placeholder state itself, as EarlyAccessCardHolder and TrialCardHolder do.
         */
        public BaseCardHolder(LayoutInflater inflater, ViewGroup parent, int layoutId) {
            super(inflater.inflate(layoutId, parent, false));
            initViews(itemView, parent.getResources());
        }

        protected void initViews(View itemView, Resources resources) {

        }

        protected void applyTheme(View itemView, Resources resources) {
            ViewHelper.setDefaultCorner(itemView, resources);
        }

        /**
         * With null it clears the image, shows the background color and rounds the outline with
         * the dp_8 radius. With a card it asks for a thumbnail sized to the image view, falling
         * back to the default card size before the first layout: an unmeasured view of width 0
         * requests recommend_card_width by recommend_card_height.
         */
        protected void loadCardImage(CardData cardData) {
            Context context = itemView.getContext();
            Resources resources = itemView.getResources();
            // Holders that never assign imageView, such as TrialCardHolder, return here on every
            // call.
            if (imageView == null || context == null || resources == null) {
                return;
            }
            int radius = getCornerRadius(resources);
            if (cardData == null) {
                imageView.setImageDrawable(null);
                imageView.setBackgroundResource(R.color.common_bg_color);
                ViewHelper.setRoundOutlinePx(imageView, radius);
                return;
            }
            String image = cardData.getImageUrl();
            int width = imageView.getWidth();
            int height = imageView.getHeight();
            width = width <= 0 ? getDefaultWidth(resources) : width;
            height = height <= 0 ? getDefaultHeight(resources) : height;
            String thumb = ImageLoadUtil.toThumbUrl(image, width, height);
            ImageLoadUtil.loadImageSafe(context, thumb, imageView);
        }

        /**
         * Rounds the icon corners with the app_icon_corner_radius dimension; only the
         * five-argument constructor calls it.
         */
        protected void applyIconStyle() {
            if (iconView == null) {
                return;
            }
            ViewHelper.setRoundOutlineRes(iconView, R.dimen.app_icon_corner_radius);
        }

        /**
         * One listener instance serves both views, so a tap on either does the same thing. It
         * reads cardData at tap time, not at bind time, so it always follows the latest bind.
         */
        protected void bindClickListeners(View itemView, AppButton installButton) {
            TrackedAppClickHandler listener = new TrackedAppClickHandler(this) {
                @Override
                public void onItemViewClick(View view) {
                    super.onItemViewClick(view);
                    CardData card = BaseCardHolder.this.cardData;
                    if (card != null) {
                        try {
                            String link = card.getUrl();
                            // A card without a URL does nothing beyond the base handler's work; a
                            // parse or navigation failure is printed and swallowed, so a bad link
                            // does not stop the list.
                            if (link != null) {
                                Uri uri = Uri.parse(link);
                                AppDetailNavigator.gotoUri(view.getContext(), uri, BaseCardHolder.this.getModuleName(), null);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public String getLogDetailCallEntry() {
                    // Fixed entry name returned for the click log.
                    return "发现";
                }
            };
            if (itemView != null) {
                itemView.setOnClickListener(listener);
            }
            if (installButton != null) {
                installButton.setOnClickListener(listener);
            }
        }

        /**
         * cardData is set first because updateViews reads its tags, and refreshExposure runs last
         * so tracking sees the new appData.
         */
        public void bind(CardData cardData, int position, String clickFrom) {
            this.cardData = cardData;
            this.position = position;
            // Only a non-null clickFrom overwrites moduleName; null keeps the previous value.
            if (clickFrom != null && !clickFrom.equals(moduleName)) {
                moduleName = clickFrom;
            }
            loadCardImage(cardData);
            // A null card returns to the placeholder state, while a card whose app info is null
            // hides everything, since fillDefaultContent is then false.
            if (cardData == null) {
                updateViews(null, true);
            } else {
                updateViews(cardData.getAppInfo(), false);
            }
            refreshExposure();
        }

        /**
         * Views fall into three visibility groups: data views follow imageState, the icon and
         * tagView follow iconState, and the bottom, footer and action views follow bottomState. A
         * valid app shows data and icon and hides the placeholder parts; no valid app with
         * fillDefaultContent shows the icon and placeholder parts; otherwise all three groups are
         * hidden.
         */
        protected void updateViews(AppData appData, boolean fillDefaultContent) {
            this.appData = appData;
            Context context = itemView.getContext();
            Resources resources = itemView.getResources();
            int imageState = View.GONE;
            int iconState;
            int bottomState;
            // An appId of 0 counts as valid; an app with a negative id is treated like no app for
            // visibility, though the text below is still filled from it.
            if (appData != null && appData.getAppId() >= 0) {
                imageState = View.VISIBLE;
                iconState = View.VISIBLE;
                bottomState = View.GONE;
            } else if (fillDefaultContent) {
                iconState = View.VISIBLE;
                bottomState = View.VISIBLE;
            } else {
                iconState = View.GONE;
                bottomState = View.GONE;
            }
            if (coverView != null) {
                setVisible(coverView, imageState);
            }
            if (downloadCountView != null) {
                setVisible(downloadCountView, imageState);
                // The text is set whenever an app is present, even if the view is hidden.
                if (appData != null && resources != null) {
                    String countText = resources.getString(
                            R.string.item_install_text_2, Long.valueOf(appData.getDownloadCount()));
                    downloadCountView.setText(countText);
                }
            }
            if (labelView != null) {
                setVisible(labelView, imageState);
                if (appData != null) {
                    AppViewUtils.showLabels(appData, labelView, 2);
                }
            }
            if (iconView != null) {
                setVisible(iconView, iconState);
                if (appData != null) {
                    // Before the first layout the width is 0, so the size falls back to
                    // icon_size_64, and the same value is used for both sides of the thumbnail.
                    int size = iconView.getWidth();
                    if (size <= 0 && resources != null) {
                        size = getFallbackIconSize(resources);
                    }
                    String url = ImageLoadUtil.toThumbUrl(
                            appData.getIcon(), size, size);
                    ImageLoadUtil.loadImageSafe(
                            context, url, iconView);
                } else {
                    // Clearing the icon keeps a recycled holder from showing the previous app's
                    // icon.
                    iconView.setImageDrawable(null);
                }
            }
            if (tagView != null) {
                setVisible(tagView, iconState);
            }
            if (nameView != null) {
                setVisible(nameView, imageState);
                if (appData != null) {
                    nameView.setText(appData.getName());
                }
            }
            if (bottomView != null) {
                setVisible(bottomView, bottomState);
            }
            if (tagsView != null) {
                setVisible(tagsView, imageState);
                // Tags come from the stored card, which is still null during the constructor's
                // placeholder call; showLabelsFromStrings is called in that case too.
                List hotTags = null;
                if (cardData != null) {
                    hotTags = cardData.getTags();
                }
                AppViewUtils.showLabelsFromStrings(appData, tagsView, hotTags);
            }
            if (descriptionView != null) {
                setVisible(descriptionView, imageState);
                if (appData != null) {
                    descriptionView.setText(appData.getIntro());
                }
            }
            if (footerView != null) {
                setVisible(footerView, bottomState);
            }
            if (installButton != null) {
                setVisible(installButton, imageState);
                if (appData != null) {
                    installButton.setAppData(appData);
                }
            }
            if (actionView != null) {
                setVisible(actionView, bottomState);
            }
        }

        /**
         * setVisibility is called only when the value differs, so repeated binds skip redundant
         * calls.
         */
        protected void setVisible(View view, int visibility) {
            if (view == null) {
                return;
            }
            if (view.getVisibility() != visibility) {
                view.setVisibility(visibility);
            }
        }

        /**
         * This and the size helpers below return 0 when no resources are available.
         */
        protected int getCornerRadius(Resources resources) {
            if (resources == null) {
                return 0;
            }
            return resources.getDimensionPixelOffset(R.dimen.dp_8);
        }

        protected int getDefaultWidth(Resources resources) {
            if (resources == null) {
                return 0;
            }
            return resources.getDimensionPixelOffset(R.dimen.recommend_card_width);
        }
        protected int getDefaultHeight(Resources resources) {
            if (resources == null) {
                return 0;
            }
            return resources.getDimensionPixelOffset(R.dimen.recommend_card_height);
        }

        protected int getFallbackIconSize(Resources resources) {
            if (resources == null) {
                return 0;
            }
            return resources.getDimensionPixelOffset(R.dimen.icon_size_64);
        }

        /**
         * The cast relies on the hover image view being a SystemInfo.
         */
        protected void registerHoverView(HoverScaleParentImpl.HoverScaleParentRV hoverParent) {
            // Only image views of the hover-scaling type are initialised and registered; any other
            // image view, or a missing one, is skipped.
            if (imageView instanceof HoverScaleViewImpl.HoverScaleImageView) {
                ((HoverScaleViewImpl.HoverScaleImageView) imageView).initViewImpl();
                if (hoverParent != null) {
                    hoverParent.addListener((SystemInfo) imageView);
                }
            }
        }

        /**
         * Params are created when missing; in either case both dimensions are overwritten and set
         * back on the view.
         */
        protected void setViewSize(View itemView, int width, int height) {
            if (itemView == null) {
                return;
            }
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new ViewGroup.LayoutParams(width, height);
            }
            layoutParams.width = width;
            layoutParams.height = height;
            itemView.setLayoutParams(layoutParams);
        }

        /**
         * Each subclass returns a fixed name, used as the tags' click source and passed to
         * navigation.
         */
        @Override
        public abstract String getModuleName();

    }

    /**
     * Trial card for every slot after the header in layout 2: it uses the three-argument
     * constructor, sizes itself and has no hover registration; it never assigns imageView, so
     * loadCardImage does nothing for it.
     */
    private static class TrialCardHolder extends BaseCardHolder {
        public TrialCardHolder(LayoutInflater inflater, ViewGroup parent, int width, int height) {
            super(inflater, parent, R.layout.recommend_card_retrial_item);
            setViewSize(itemView, width, height);
            updateViews(null, true);
            loadCardImage(null);
        }

        @Override
        protected void initViews(View itemView, Resources resources) {
            if (itemView == null) {
                return;
            }
            // The update-time views are hidden and never stored, so updateViews leaves them
            // hidden.
            View updateTimeView = itemView.findViewById(R.id.update_time);
            if (updateTimeView != null) {
                setVisible(updateTimeView, View.GONE);
            }
            View updateTimeIconView = itemView.findViewById(R.id.update_time_icon);
            if (updateTimeIconView != null) {
                setVisible(updateTimeIconView, View.GONE);
            }
            iconView = itemView.findViewById(R.id.retrial_app_icon);
            if (iconView != null) {
                ViewGroup.LayoutParams layoutParams = iconView.getLayoutParams();
                if ((layoutParams instanceof ViewGroup.MarginLayoutParams) && resources != null) {
                    ((ViewGroup.MarginLayoutParams) layoutParams).setMarginStart(resources.getDimensionPixelOffset(R.dimen.card_padding));
                    iconView.setLayoutParams(layoutParams);
                }
            }
            nameView = itemView.findViewById(R.id.retrial_app_name);
            if (nameView != null) {
                TextStrokeUtils.setMediumStroke(nameView);
            }
            bottomView = itemView.findViewById(R.id.retrial_bottom_holder);
            tagsView = itemView.findViewById(R.id.retrial_tag_holder);
            if (tagsView != null) {
                tagsView.setClickFrom(getModuleName());
            }
            footerView = itemView.findViewById(R.id.retrial_footer_holder);
            installButton = itemView.findViewById(R.id.retrial_button_install);
            bindClickListeners(itemView, installButton);
            actionView = itemView.findViewById(R.id.retrial_action_holder);
            // This background replaces whatever background the layout set on the root view.
            itemView.setBackgroundResource(R.drawable.card_remain_trial_card_background);
        }

        @Override
        public String getModuleName() {
            return "抢先体验";
        }
    }

}
