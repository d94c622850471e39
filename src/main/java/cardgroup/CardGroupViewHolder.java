/*
 * Shows a group of cards as a horizontal, page-snapping row inside one outer list item, with back
 * and forward arrows for paging. The constructor builds the inner RecyclerView, its spacing and
 * snap helper, and a CardListAdapter that sizes each card from the row width and a column count of
 * 4. bind hands the card list to that adapter and shows the arrows only when there are more than
 * four cards. An arrow click posts a one-card smooth scroll. When scrolling settles, the arrows'
 * enabled states are recomputed on a later frame from the visible positions. Each
 * CardItemViewHolder fills in cover, title gradient, icon, slogan and label, and opens the card
 * URL on click with tracking.
 */
package cardgroup;

import androidx.recyclerview.widget.PagerSnapHelper;

import app.install.track.SensorTrackHelper;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obbedex.store.R;
import com.obbedex.store.base.AppDetailNavigator;
import com.obbedex.store.data.AppData;
import com.obbedex.store.recommend.data.CardData;
import com.obbedex.store.recommend.data.CardGroupData;
import com.obbedex.store.recommend.view.PageArrowView;
import com.obbedex.store.user.login.ViewHelper;
import com.obbedex.store.util.AppViewUtils;
import com.obbedex.store.util.ImageLoadUtil;
import com.obbedex.store.util.TextStrokeUtils;
import com.obbedex.store.view.ExposureAdapter;
import com.obbedex.store.view.ExposureViewHolder;
import com.obbedex.store.view.LabelView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.HashMap;
import java.util.List;

public class CardGroupViewHolder extends RecyclerView.ViewHolder {
    /**
     * Both views are assigned once in bindViews and stay null if the layout lacks their ids, so
     * every method checks them before use.
     */
    private RecyclerView recyclerView;
    private PageArrowView arrowView;

    /**
     * Returns the inner adapter only when it really is a CardListAdapter, so callers do one null
     * check instead of casting.
     */
    private CardListAdapter getCardAdapter() {
        return recyclerView == null ? null : (recyclerView.getAdapter() instanceof CardListAdapter ? (CardListAdapter) recyclerView.getAdapter() : null);
    }

    public CardGroupViewHolder(LayoutInflater inflater, ViewGroup parent) {
        // attachToRoot is false because the outer RecyclerView attaches the item view itself.
        super(inflater.inflate(R.layout.layout_card_group, parent, false));
        bindViews(itemView, parent.getContext());
    }

    private void bindViews(View item, Context context) {
        if(item == null) {
            return;
        }
        Resources resources = item.getResources();
        final TextView cardTitle = item.findViewById(R.id.card_group_title);
        if(cardTitle != null) {
            TextStrokeUtils.setMediumStroke(cardTitle);
        }
        arrowView = item.findViewById(R.id.layout_arrow);
        // Arrows start hidden; bind decides whether the card count justifies showing them.
        ViewHelper.setVisibilitySafe(arrowView, View.GONE);
        if(arrowView != null) {
            arrowView.setArrowCallback(this::onArrowClicked);
        }
        recyclerView = item.findViewById(R.id.card_list);
        if(recyclerView != null) {
            // Spacing falls back to 0 when resources are unavailable, giving cards with no gaps.
            int spacing = 0;
            if(resources != null) {
                spacing = resources.getDimensionPixelSize(R.dimen.rec_horizontal_spacing);
            }
            final int itemSpacing = spacing;
            recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            final PagerSnapHelper snapHelper = new PagerSnapHelper();
            // PagerSnapHelper makes a fling settle on a single card instead of stopping between
            // cards.
            snapHelper.attachToRecyclerView(recyclerView);
            // The adapter gets the same spacing as the decoration so its computed card width
            // leaves room for the margins.
            recyclerView.setAdapter(new CardListAdapter(itemSpacing));
            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    // Half the spacing on each side adds up to a full gap between neighbours: with
                    // 16 px spacing each card gets 8 px left and right, so adjacent cards sit 16
                    // px apart and the outer edges get 8 px.
                    outRect.left = outRect.right = itemSpacing / 2;
                }
            });
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView rv, int newState) {
                    super.onScrollStateChanged(rv, newState);
                    // Arrow states are refreshed only once a scroll, snap or smooth scroll has
                    // come to rest, not on every scrolled frame.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        scheduleArrowUpdate();
                    }
                }
            });
        }
    }

    private void scheduleArrowUpdate() {
        if(arrowView == null) {
            return;
        }
        // Posting defers the update past the current layout pass, so the visible positions reflect
        // where the list actually stopped.
        arrowView.post(this::updateArrowStates);
    }

    // Enables the back/forward arrows depending on which cards are fully visible.
    private void updateArrowStates() {
        if(recyclerView == null || getCardAdapter() == null) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if(!(layoutManager instanceof LinearLayoutManager)) {
            return;
        }
        // Layout queries return -1 when nothing qualifies, so these comparisons also have to cope
        // with empty or fully off-screen rows.
        try {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            int firstVisible = linearLayoutManager.findFirstVisibleItemPosition();
            int lastVisible = linearLayoutManager.findLastVisibleItemPosition();
            int firstCompletelyVisible = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
            int lastCompletelyVisible = linearLayoutManager.findLastCompletelyVisibleItemPosition();
            // This is the span minus one: with cards 0 to 3 fully visible it is 3, not 4.
            int visibleCount = lastCompletelyVisible - firstCompletelyVisible;
            // A first fully visible position above 0 means at least one earlier card is off screen
            // or cut off, so back is always available.
            if(firstCompletelyVisible > 0) {
                arrowView.setBackEnabled(true);
            } else {
                // With card 0 fully visible, or none fully visible, back stays off unless a
                // partially shown card precedes the first full one and the extra conditions hold.
                if(firstVisible < firstCompletelyVisible && visibleCount < 4) {
                    arrowView.setBackEnabled(lastCompletelyVisible > lastVisible);
                } else {
                    arrowView.setBackEnabled(false);
                }
            }
            int itemCount = getCardAdapter().getItemCount();
            // Forward stays on while any card after the last fully visible one exists: with 10
            // cards and cards 0 to 3 fully shown, 3 < 9 enables it.
            if(lastCompletelyVisible < itemCount - 1) {
                arrowView.setForwardEnabled(true);
            } else {
                // At the end of the list, forward turns off when no partially shown card trails
                // the last full one, or when the visible span is large.
                if(lastVisible <= lastCompletelyVisible || visibleCount >= 4) {
                    arrowView.setForwardEnabled(false);
                } else {
                    arrowView.setForwardEnabled(firstCompletelyVisible < firstVisible);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void scrollPageLater(final boolean isForward) {
    	// The deferral comes from the post in onArrowClicked; this method only forwards the
    	// direction.
    	scrollPage(isForward);
    }

    private void onArrowClicked(boolean isForward) {
    	if(recyclerView == null) {
    		return;
    	}
    	// Posting runs the scroll after the current click handling has finished.
    	recyclerView.post(() -> scrollPageLater(isForward));
    }

    private void scrollPage(boolean isForward) {
    	if(recyclerView == null || getCardAdapter() == null) {
    		return;
    	}
    	RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
		if(!(layoutManager instanceof LinearLayoutManager)) {
			return;
		}
		try {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
			if(isForward) {
                int itemCount = getCardAdapter().getItemCount();
				// Forward paging targets the card just after the last fully visible one: with
				// cards 0 to 3 fully shown, the target is 4.
				int current = linearLayoutManager.findLastCompletelyVisibleItemPosition();
				int target = current;
				// When the last card is already fully visible, the target is that same card.
				if(current == itemCount - 1) {
					target = current;
				} else if(current < itemCount - 1) {
					target = current + 1;
				} else {
					// A position beyond the last index yields -1; the range check below then skips
					// scrolling and only refreshes the arrows.
					target = -1;
				}
				if(current >= 0 && current < itemCount) {
					recyclerView.smoothScrollToPosition(target);
                    // Scrolling to an already fully visible card is not relied on to reach the
                    // idle listener, so the arrow refresh is posted directly.
                    if(target == current) {
                        recyclerView.post(this::scheduleArrowUpdate);
                    }
				} else {
					recyclerView.post(this::scheduleArrowUpdate);
				}
			} else {
				int first = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
				int target = first;
				// With card 0 already fully visible, no smooth scroll is started, so the arrow
				// refresh is posted here rather than left to the scroll listener.
				if(first == 0) {
                    recyclerView.scrollTo(0, 0);
                    recyclerView.post(this::scheduleArrowUpdate);
				} else if(first > 0) {
                    // Otherwise back paging targets the card just before the first full one, and
                    // the scroll listener refreshes the arrows once it settles; -1 does nothing.
                    target = first - 1;
                    recyclerView.smoothScrollToPosition(target);
				}
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
    }

    public void bind(CardGroupData data) {
    	// Null data yields a null list, which setItems ignores, so the adapter keeps showing the
    	// previous cards.
    	List<CardData> cardList = data == null ? null : data.getCards();
        CardListAdapter adapter = getCardAdapter();
        if(adapter != null) {
            adapter.setItems(cardList);
        }
        // Arrows appear only for more than four cards, matching the column count; exactly four
        // cards fit and hide them.
        if(cardList != null && cardList.size() > 4) {
            ViewHelper.setVisibilitySafe(arrowView, View.VISIBLE);
            scheduleArrowUpdate();
        } else {
        	ViewHelper.setVisibilitySafe(arrowView, View.GONE);
        }
    }

    private static class CardListAdapter extends ExposureAdapter {
        /**
         * The same value is passed as both column arguments to the width helpers.
         */
        private final int columnCount = 4;
        private List<CardData> items = null;
        /**
         * Cached card width; it stays 0 until the first onCreateViewHolder computes it from the
         * parent.
         */
        private int itemWidth = 0;

        private final int spacing;

        public CardListAdapter(int spacing) {
            this.spacing = spacing;
        }

        public void setItems(List<CardData> items) {
            if(items == null) {
                return;
            }
            // Comparison is by identity, so handing in the same list instance after changing its
            // contents does not trigger a refresh.
            if(this.items != items) {
                this.items = items;
                notifyDataSetChanged();
            }
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The guards skip foreign holders and positions past the list's end.
            if(holder instanceof CardItemViewHolder && items != null && position < items.size()) {
            	// Recycled holders get the cached width on every bind, so each card keeps the same
            	// size.
            	ViewHelper.setHolderWidthDeferred(holder, itemWidth, spacing, columnCount, columnCount);
                ((CardItemViewHolder) holder).bind(items.get(position), position);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The width is computed from the first parent seen; a non-positive result is retried
            // on the next creation.
            if(itemWidth <= 0) {
                itemWidth = ViewHelper.calcItemWidthWithMargin(parent, spacing, columnCount, columnCount);
            }
            return new CardItemViewHolder(LayoutInflater.from(parent.getContext()), parent);
        }
    }
    
    private static class CardItemViewHolder extends ExposureViewHolder {
        /**
         * The bound card and its adapter position are kept for the click handler and the tracking
         * overrides.
         */
        private CardData card = null;
        private int position = 0;

        private ImageView coverView;
        private View titleBackground;
        private TextView titleView;
        private ImageView iconView;
        private TextView subtitleView;
        private LabelView labelView;

        public CardItemViewHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.app_square_big_card, parent, false));
            initView(itemView, parent.getResources());
        }

        private void initView(View item, Resources resources) {
        	if(item == null) {
        		return;
        	}
            if(resources != null) {
                // Card styling applies the card colour with an elevation of 4f, only when
                // resources are available.
                ViewHelper.setCornerWithColorAndElevation(item, resources, ResourcesCompat.getColor(resources, R.color.colorCard, null), 4f);
            }
            coverView = item.findViewById(R.id.card_image);
            titleBackground = item.findViewById(R.id.card_title_background);
            titleView = item.findViewById(R.id.card_title);
            iconView = item.findViewById(R.id.app_icon);
            if(iconView != null) {
            	// The icon size from dimensions overrides whatever size the inflated layout
            	// declared.
            	int iconSize = iconView.getResources().getDimensionPixelSize(R.dimen.ico_app_icon_large_size);
            	ViewGroup.LayoutParams iconParams = iconView.getLayoutParams();
            	if (iconParams != null) {
            	    iconParams.width = iconSize;
            	    iconParams.height = iconSize;
            	    iconView.setLayoutParams(iconParams);
            	}
            }
            subtitleView = item.findViewById(R.id.card_description);
            labelView = item.findViewById(R.id.label_button);
            if(labelView != null) {
            	// Label clicks are tagged with this holder's module name as their source.
            	labelView.setClickFrom(getModuleName());
            }
            // The click handler tracks the click and opens the card URL; its exceptions are caught
            // so the auto-track call after the try still runs.
            item.setOnClickListener(v -> {
                try {
                    if(card != null) {
                        SensorTrackHelper.trackResourceClickWithTrack(null, getModuleName(), this);
                        String url = card.getUrl();
                        if(url != null && v != null) {
                            final Uri uri = Uri.parse(url);
                            final Context context = v.getContext();
                            if(uri != null && context != null) {
                                AppDetailNavigator.gotoUri(context, uri, getModuleName(), null);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
        }

        public void bind(CardData card, int position) {
        	// A null card leaves the previous content and the stored card untouched.
        	if(card == null) {
        		return;
        	}
            this.card = card;
            final AppData appData = card.getAppInfo();
            this.position = position;
            
            final Context context = itemView.getContext();
            final Resources resources = itemView.getResources();
            if(coverView != null && context != null && resources != null) {
            	String cover = null;
            	if(appData != null) {
            		cover = appData.getBannerImage();
            	}
            	// The cover prefers the app's banner image and falls back to the card's own image
            	// URL when the banner is null or empty.
            	if(cover == null || cover.isEmpty()) {
            		cover = card.getImageUrl();
            	}
            	ImageLoadUtil.loadImageForView(cover, coverView);
            }
            
            String title = card.getTitle();
            if(titleView != null) {titleView.setText(title);}
            // The title gradient is only shown when there is a non-empty title.
            if(title != null && !title.isEmpty() && resources != null) {
                ViewHelper.setVisibilitySafe(titleBackground, View.VISIBLE);
                // The drawable is built only when the view has no background yet, so recycled
                // holders reuse it instead of allocating another.
                if(titleBackground != null && titleBackground.getBackground() == null) {
                    try {
                        GradientDrawable drawable = new GradientDrawable();
                        drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
                        drawable.setColors(new int[] {
                            ResourcesCompat.getColor(resources, R.color.colorAlpha30, null),
                            ResourcesCompat.getColor(resources, R.color.card_group_title_shadow, null)});
                        drawable.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
                        drawable.setShape(GradientDrawable.RECTANGLE);
                        titleBackground.setBackground(drawable);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                ViewHelper.setVisibilitySafe(titleBackground, View.GONE);
            }

            if(iconView != null) {
            	AppViewUtils.loadAppIcon(context, appData, iconView);
            }
            // A missing app clears the subtitle rather than leaving a recycled holder's old
            // slogan.
            if(subtitleView != null) {subtitleView.setText(appData == null ? null : appData.getSlogan());}
            if(labelView != null) {
            	AppViewUtils.showDefaultLabels(appData, labelView);
            }

            // Called last, once card and position are stored, because getTrackApp and
            // getListPosition read them.
            refreshExposure();
        }

        @Override
        public String getModuleName() {
            // A fixed module name shared by click tracking, the label's click source and
            // navigation.
            return "精品推荐";
        }

        @Override
        public AppData getTrackApp() {
            return card == null ? null : card.getAppInfo();
        }

        @Override
        public HashMap getTrackParams() {
            // No extra tracking parameters; an empty map is returned on each call.
            return new HashMap(0);
        }

        @Override
        public int getListPosition() {
            // Reported positions are one-based: adapter position 0 is tracked as 1.
            return position + 1;
        }
    }
}
