/*
 * Renders a ranked grid of apps as one section of a vlayout DelegateAdapter, with every pixel size
 * scaled from baseSize. The constructor derives those sizes, creates a GridLayoutHelper with the
 * given span count, and attaches an item decoration chosen by that count. Each decoration turns
 * the global adapter position into this section's own index by subtracting the item counts of the
 * other sections. Each view holder sizes its children once when created, then bind() fills in the
 * icon, name, slogan, rank badge and action button, and routes clicks through a tracking handler
 * that opens the app's detail link. The attach, detach and recycle callbacks keep exposure
 * tracking in step with what is on screen.
 */
package app.search.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.layout.GridLayoutHelper;

import com.obbedex.store.R;
import com.obbedex.store.base.BaseActivity;
import com.obbedex.store.base.TrackedAppClickHandler;
import com.obbedex.store.data.AppData;
import com.obbedex.store.data.PkgData;
import com.obbedex.store.search.AppRowAdapter;
import com.obbedex.store.search.FooterAdapter;
import com.obbedex.store.search.KeywordAdapter;
import com.obbedex.store.search.LauncherSearchActivity;
import com.obbedex.store.search.SearchWindowHelper;
import com.obbedex.store.user.login.ViewHelper;
import com.obbedex.store.util.ActivityUtil;
import com.obbedex.store.util.AppViewUtils;
import com.obbedex.store.util.TextStrokeUtils;
import com.obbedex.store.view.ExposureViewHolder;
import com.obbedex.store.view.RoundAppButton;
import listener.FragmentClickListener;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Adapter for the hot-search ranking rows. baseSize is the base unit for every size here, and
 * the constructor adds the spacing decoration that matches spanCount.
 */
public class HotSearchAdapter extends com.alibaba.android.vlayout.DelegateAdapter.Adapter {

	/**
	 * Spacing ratios applied to itemWidth. With baseSize 30, itemWidth is 96, so the small,
	 * medium and large spacings are 15, 23 and 35.
	 */
	private final float ratioSmall = 0.157f;
	private final float ratioMedium = 0.242f;
	private final float ratioLarge =  0.37f;

    /**
     * Added on both sides of itemWidth to form itemPadding.
     */
    private final int defaultSpacing = 10;

	/**
	 * Raw list whose elements are cast to AppData at bind time; a null list counts as empty.
	 */
	List items;
	/**
	 * Created once in the constructor and returned by both onCreateLayoutHelper and
	 * getLayoutHelper, so the decorations read the same span count the layout uses.
	 */
	GridLayoutHelper layoutHelper;
	LayoutInflater inflater;
	Fragment fragment;

	private SearchPresenter presenter;

	/**
	 * Pixels; the pad value is truncated before it is stored, so baseSize 30 gives 27 on a pad and
	 * 30 on a phone.
	 */
	float textSize;

	/**
	 * Target content width of one grid cell; the three and five column decorations subtract it
	 * from the span width to get their horizontal offsets.
	 */
	int itemPadding;
	int smallSpacing;
	int mediumSpacing;
	int largeSpacing;
	int baseSize;
	int itemWidth;

	/**
	 * Corner radius for the icon outline: 9 px on a phone and 15 px on a pad with baseSize 30.
	 */
	private final int edgePadding;
	/**
	 * Side of the square action button: 79 px on a phone and 72 px on a pad with baseSize 30.
	 */
	private final int imageSize;
	/**
	 * Horizontal inset of the name text and left margin of the line view: 18 px on a phone and 24
	 * px on a pad with baseSize 30.
	 */
	private final int buttonSize;

	/**
	 * All sizes are fixed here from baseSize and fromPad. The decoration is added to recyclerView
	 * at once, so building another adapter on the same RecyclerView adds another decoration.
	 */
	public HotSearchAdapter(Fragment fragment, SearchPresenter presenter, LayoutInflater inflater, int spanCount, int baseSize, boolean fromPad
			, RecyclerView recyclerView, FooterAdapter titleAdapter, FooterAdapter contentHeaderAdapter, AppRowAdapter appAdapter,
							KeywordAdapter keywordAdapter, FooterAdapter footerAdapter) {
		this.presenter = presenter;
		this.edgePadding = (int) (baseSize * (fromPad ? 0.5F : 0.3F));
		this.fragment = fragment;
		this.inflater = inflater;
		this.layoutHelper = new GridLayoutHelper(spanCount);

		this.itemWidth = (int)(baseSize * 3.2F);
		this.textSize = (int) (fromPad ? 0.9F * baseSize : baseSize);

		this.smallSpacing = (int)(itemWidth * ratioSmall);
		this.mediumSpacing = (int)(itemWidth * ratioMedium);
		this.largeSpacing = (int)(itemWidth * ratioLarge);

		this.baseSize = baseSize;
		// With baseSize 30 this is 96 + 2 × 10 = 116.
		this.itemPadding = itemWidth + defaultSpacing * 2;
		this.imageSize = (int) (baseSize * (fromPad ? 2.41F : 2.64F));
		this.buttonSize = (int) (baseSize * (fromPad ? 0.8F : 0.6F));

		// Only span counts 5, 3 and 2 get a decoration, and any other count leaves the items
		// without offsets. The two-column version also takes contentHeaderAdapter and appAdapter because
		// its position math subtracts their counts.
		if (spanCount == 5) {
			recyclerView.addItemDecoration(new FiveColumnDecoration(titleAdapter, keywordAdapter,
					footerAdapter, this));
		} else if (spanCount == 3) {
			recyclerView.addItemDecoration(new ThreeColumnDecoration(titleAdapter, keywordAdapter,
					footerAdapter, this));
		} else if (spanCount == 2) {
			recyclerView.addItemDecoration(new TwoColumnDecoration(baseSize, fromPad, titleAdapter,
					keywordAdapter, contentHeaderAdapter, appAdapter, footerAdapter, this));
		}
	}

	@Override
	public com.alibaba.android.vlayout.LayoutHelper onCreateLayoutHelper() {
		return layoutHelper;
	}

	/**
	 * Exposed so the decorations can read the span count from the same helper this adapter returns
	 * from onCreateLayoutHelper().
	 */
	public GridLayoutHelper getLayoutHelper() {
		return layoutHelper;
	}

	@Override
	public int getItemCount() {
		// A null list reports zero items, so the section can be laid out before setItems is
		// called.
		return items != null ? items.size() : 0;
	}

	@Override
	public HotSearchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// There is one view type, and every holder shares this adapter's presenter and inflater.
		return new HotSearchViewHolder(presenter, inflater, parent);
	}

	/**
	 * Keeps the reference as given; this method sends no change notification.
	 */
	public void setItems(List items) {
		this.items = items;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// Other holder types pass through untouched. The cast requires items to hold only AppData.
		if (holder instanceof HotSearchViewHolder) {
			((HotSearchViewHolder) holder).bind((AppData) items.get(position), position);
		}
	}

	@Override
	public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
		super.onViewAttachedToWindow(holder);
		// Only onViewDetachedFromWindow sets the exposed flag, so this refresh runs only for a
		// holder returning after a detach; a first attach relies on the refreshExposure call in
		// bind().
		if(holder instanceof HotSearchViewHolder ) {
			HotSearchViewHolder holder1 = (HotSearchViewHolder) holder;
			if(holder1.isExposed()) {
				holder1.setExposed(false);
				holder1.refreshExposure();
			}

		}
	}

	@Override
	public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
		super.onViewDetachedFromWindow(holder);
		if(holder instanceof HotSearchViewHolder ) {
			HotSearchViewHolder holder1 = (HotSearchViewHolder) holder;
			// Marks the holder so that its next attach registers exposure again, then stops
			// tracking while it is off screen.
			holder1.setExposed(true);
			holder1.removeExposure();
		}
	}

	@Override
	public void onViewRecycled(RecyclerView.ViewHolder holder) {
		super.onViewRecycled(holder);
		if(holder instanceof HotSearchViewHolder ) {
			HotSearchViewHolder holder1 = (HotSearchViewHolder) holder;
			// A recycled holder stops exposure tracking; bind() starts it again for the new item.
			holder1.removeExposure();;
		}
	}

	/**
	 * Sizes its children once per holder from the adapter's fields, then bind() swaps in each app.
	 * position and appData keep the last bound item for the click handler and the tracking
	 * getters.
	 */
	class HotSearchViewHolder extends ExposureViewHolder {

		int position;
		AppData appData;

		/**
		 * Built in bind() for the first app of type three and reused for later ones.
		 */
		FragmentClickListener fragmentClickListener = null;
		/**
		 * Serves the row tap, and the action button for apps not of type three.
		 */
		TrackedAppClickHandler clickHandler = new TrackedAppClickHandler(this) {

			@Override
			public JSONObject getBaseProperties() {
				return null;
			}

			@Override
			public String getLogDetailCallEntry() {
				return "桌面搜索";
			}

			@Override
			public void onItemViewClick(View v) {
				// A row click records the app name as hot history, opens its detail page by deep
				// link, and finishes the hosting activity. The name is encoded before it is added
				// to the query.
				super.onItemViewClick(v);
				// The holder's presenter may be null; the history save is then skipped, but
				// navigation still happens.
				if (HotSearchViewHolder.this.presenter != null) {
					HotSearchViewHolder.this.presenter.saveSearchHistory(HotSearchViewHolder.this.appData.getName(), true);
				}
				Uri uri = Uri.parse("mumu://store/appdetail/" + HotSearchViewHolder.this.appData.getAppId() + "?from=桌面热搜榜&mumuresourcename=" + Uri.encode(HotSearchViewHolder.this.appData.getName()));
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(uri);
				BaseActivity mumuActivity = ActivityUtil.getBaseActivity(v.getContext());
				mumuActivity.startActivity(intent);
				mumuActivity.finish();
			}

			@Override
			protected void openFinally(AppData data, PkgData pkgData, Object... params) {
				super.openFinally(data, pkgData, params);
				try {
					// Only a LauncherSearchActivity host is finished after the app is opened. Any
					// exception from the lookup or the finish is printed and kept from
					// propagating.
					Activity activity = ActivityUtil.getBaseActivity(HotSearchViewHolder.this.itemView.getContext());
					if (activity instanceof LauncherSearchActivity) {
						activity.finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		private final SearchPresenter presenter;

		private final ImageView iconView;
		private final TextView nameView;
		private final TextView infoView;
		private final RoundAppButton actionButton;
		private final ImageView rankImage;
		private final TextView rankText;

		HotSearchViewHolder(SearchPresenter presenter, LayoutInflater inflater, ViewGroup parent) {
			super(inflater.inflate(R.layout.view_hot_search_app, parent, false));
			this.presenter = presenter;
			this.iconView = itemView.findViewById(R.id.icon);
			this.nameView = itemView.findViewById(R.id.text1);
			this.infoView = itemView.findViewById(R.id.text3);
			this.actionButton = itemView.findViewById(R.id.action);
			this.rankImage = itemView.findViewById(R.id.layout_bg);
			this.rankText = itemView.findViewById(R.id.tv_rank);
			View lineView = itemView.findViewById(R.id.line_view);

			// The icon is a square of itemWidth with a top margin of 0.2 baseSize, which is 6 px
			// when baseSize is 30.
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) iconView.getLayoutParams();
			params.height = itemWidth;
			params.width = itemWidth;
			params.topMargin = (int) (baseSize * 0.20F);
			iconView.setLayoutParams(params);
			ViewHelper.setRoundOutlinePx(iconView, edgePadding);

			nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			nameView.setPadding(buttonSize, 0, buttonSize, 0);

			// Left and right padding of the info text, 6 px with baseSize 30; the top padding
			// there is 1 px (30 × 0.06 truncated).
			int padding = (int) (baseSize * 0.20F);
			infoView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			infoView.setPadding(padding, (int) (baseSize * 0.06F), padding, 0);

			ViewGroup.MarginLayoutParams lineParam = (ViewGroup.MarginLayoutParams) lineView.getLayoutParams();
			lineParam.leftMargin = buttonSize;
			lineParam.topMargin = (int) (baseSize * 0.4F);
			// A square of 0.8 baseSize, 24 px with baseSize 30.
			lineParam.width = lineParam.height = (int) (baseSize * 0.8F);
			lineView.setLayoutParams(lineParam);

			ViewGroup.LayoutParams btn = actionButton.getLayoutParams();
			btn.width = imageSize;
			btn.height = imageSize;
			actionButton.setLayoutParams(btn);

			ViewGroup.MarginLayoutParams rankImgParams = (ViewGroup.MarginLayoutParams) rankImage.getLayoutParams();
			// With baseSize 30 the rank badge is 36 by 42 px, with a 6 px gap on its right.
			rankImgParams.width = (int) (baseSize * 1.2F);
			rankImgParams.height = (int) (baseSize * 1.4F);
			rankImgParams.rightMargin = (int) (baseSize * 0.20F);
			rankImage.setLayoutParams(rankImgParams);
			ViewGroup.MarginLayoutParams rankTextParams = (ViewGroup.MarginLayoutParams) rankText.getLayoutParams();
			rankTextParams.bottomMargin = (int) (baseSize * 0.4F);
			rankText.setLayoutParams(rankTextParams);
			// Rank digits are 0.6 baseSize, 18 px with baseSize 30, drawn with a medium stroke.
			rankText.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseSize * 0.60F);
			TextStrokeUtils.setMediumStroke(rankText);

			// Relies on the inflated root carrying RecyclerView.LayoutParams from its parent. The
			// row fills the width and wraps its height.
			ViewGroup.MarginLayoutParams viewParams = (RecyclerView.LayoutParams) this.itemView.getLayoutParams();
			viewParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
			viewParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			this.itemView.setLayoutParams(viewParams);
			// Because the whole row uses clickHandler, a row tap saves history, opens the detail
			// link and finishes the host.
			this.itemView.setOnClickListener(clickHandler);
		}

		/**
		 * Must run before any click, since the click handler reads appData. pos is this adapter's
		 * own index.
		 */
		void bind(AppData appData, int pos) {
			this.appData = appData;
			this.position = pos;
			AppViewUtils.loadAppIconDefault(fragment, this.appData, iconView);
			nameView.setText(this.appData.getName());
			infoView.setText(this.appData.getSlogan());
			actionButton.setAppData(this.appData);
			// The rank shown is one-based: position 0 displays 1.
			String rankNumber = String.valueOf(position + 1);
			rankText.setText(rankNumber);
			// Only the first three ranks get distinct badge images. Position 3 and beyond share
			// the placeholder, and rankText still shows their number.
			switch (position) {
				case 0:
					rankImage.setImageResource(R.drawable.hot_search_rank_1);
					break;
				case 1:
					rankImage.setImageResource(R.drawable.hot_search_rank_2);
					break;
				case 2:
					rankImage.setImageResource(R.drawable.hot_search_rank_3);
					break;
				default:
					rankImage.setImageResource(R.drawable.common_icon_place_holder_sm_round);
			}

			// The action button listener is set again on every bind because a recycled holder can
			// move between app types.
			if (this.appData.isAppTypeThree()) {
				if (fragmentClickListener == null) {
					fragmentClickListener = new FragmentClickListener(clickHandler, HotSearchAdapter.this.fragment.getFragmentManager());
				}
				actionButton.setOnClickListener(fragmentClickListener);
			} else {
				actionButton.setOnClickListener(clickHandler);
			}

			// Runs last so that exposure tracking sees the newly bound appData and position.
			refreshExposure();
		}

		@Override
		public String getModuleName() {
			return "桌面热搜榜";
		}

		@Override
		public int getListPosition() {
			// One-based, matching the rank shown in rankText.
			return position + 1;
		}

		@Override
		public HashMap getTrackParams() {
			// Returns a new empty map on every call.
			return new HashMap<>(2);
		}

		@Override
		public AppData getTrackApp() {
			return appData;
		}
	}

	/**
	 * Unlike the other two decorations, this one is static, takes baseSize and fromPad directly,
	 * and assumes two columns instead of reading the span count.
	 */
	private static class TwoColumnDecoration extends RecyclerView.ItemDecoration {

		FooterAdapter headerAdapter;
		KeywordAdapter keywordAdapter;
		FooterAdapter contentHeaderAdapter;
		AppRowAdapter contentAdapter;
		FooterAdapter footerAdapter;
		HotSearchAdapter hotSearchAdapter;

		private final int columnGap;
		private final int rowGap;

		public TwoColumnDecoration(int baseSize, boolean fromPad, FooterAdapter headerAdapter, KeywordAdapter keywordAdapter,
						   FooterAdapter contentHeaderAdapter, AppRowAdapter contentAdapter,
						   FooterAdapter footerAdapter, HotSearchAdapter hotSearchAdapter) {
			this.headerAdapter = headerAdapter;
			this.keywordAdapter = keywordAdapter;
			this.contentHeaderAdapter = contentHeaderAdapter;
			this.contentAdapter = contentAdapter;
			this.footerAdapter = footerAdapter;
			this.hotSearchAdapter = hotSearchAdapter;
			// On a phone with baseSize 30, columnGap is 15 and rowGap is 30.
			this.columnGap = (int) (baseSize * (fromPad ? 0.8F : 0.5F));
			// On a pad with baseSize 30, columnGap is 24 and rowGap is 39.
			this.rowGap = (int) (fromPad ? baseSize * 1.3F : baseSize);
		}

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			super.getItemOffsets(outRect, view, parent, state);
			RecyclerView.ViewHolder holder = parent.getChildViewHolder(view);

			if (holder instanceof HotSearchViewHolder) {
				// Example: with 1 title row, 8 keywords, 1 content header, 4 app rows and 1
				// footer, adapter position 15 becomes index 0.
				int position = holder.getAdapterPosition() - headerAdapter.getItemCount() - keywordAdapter.getItemCount()
						- contentHeaderAdapter.getItemCount() - contentAdapter.getItemCount() - footerAdapter.getItemCount();
				int column = position % 2;
				int bottom = 0;
				// Only the last two indices get a bottom gap. With 6 items that is positions 4 and
				// 5, the whole final row.
				if (position == hotSearchAdapter.getItemCount() - 2 || position == hotSearchAdapter.getItemCount() - 1) {
					bottom = rowGap;
				}

				// The left column pads its right side and the right column pads its left side, so
				// the gutter is twice columnGap: 30 px on a phone with baseSize 30.
				if (column == 0) {
					outRect.set(0, rowGap, columnGap, bottom);
				} else {
					outRect.set(columnGap, rowGap, 0, bottom);
				}
			}
		}
	}


	/**
	 * 三列 item decoration
	 */
	class ThreeColumnDecoration extends RecyclerView.ItemDecoration {

		FooterAdapter headerAdapter;
		KeywordAdapter keywordAdapter;
		FooterAdapter footerAdapter;
		HotSearchAdapter hotSearchAdapter;

		/**
		 * Zero until the first offset query fills it; spanCount is set at the same moment.
		 */
		int edgeInset;
		int spanCount;

		/**
		 * These ratios shadow the adapter's fields of the same name and are applied to the cached
		 * height instead.
		 */
		private final float ratioSmall = 0.286f;
		private final float ratioMedium =  0.57f;

		/**
		 * These spacings come from SearchWindowHelper.cachedHeight, not from the adapter's itemWidth ratios.
		 */
		int smallSpacing = (int)(SearchWindowHelper.cachedHeight * ratioSmall);
		int mediumSpacing = (int)(SearchWindowHelper.cachedHeight * ratioMedium);

		public ThreeColumnDecoration(FooterAdapter headerAdapter, KeywordAdapter keywordAdapter,
								   FooterAdapter footerAdapter, HotSearchAdapter hotSearchAdapter) {
			this.headerAdapter = headerAdapter;
			this.keywordAdapter = keywordAdapter;
			this.footerAdapter = footerAdapter;
			this.hotSearchAdapter = hotSearchAdapter;
		}

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			super.getItemOffsets(outRect, view, parent, state);

			RecyclerView.ViewHolder holder = parent.getChildViewHolder(view);
			// Computed on the first call, and again on any later call while edgeInset is still
			// zero.
			if (edgeInset == 0) {
				spanCount = hotSearchAdapter.getLayoutHelper().getSpanCount();
				// Every item gets edgeInset in total across left and right, which leaves
				// itemPadding as its width. A width of 600 gives 200 - 116 = 84.
				edgeInset = parent.getWidth() / spanCount - itemPadding;
			}
			if (holder instanceof HotSearchViewHolder ) {
				// Example: with 1 title, 6 keywords and 1 footer, adapter position 8 maps to index
				// 0.
				int position = holder.getAdapterPosition() - headerAdapter.getItemCount() - keywordAdapter.getItemCount() - footerAdapter.getItemCount();
				int column = position % spanCount;
				// The first row gets smallSpacing above it and every later row gets mediumSpacing.
				int topPadding = position < spanCount ? smallSpacing : mediumSpacing;
				// The outer columns put the whole inset on their inner side and the middle column
				// splits it, so both gutters are 1.5 × edgeInset. With 84, the outer cells take 84
				// and the middle cell takes 42 on each side, which gives 126 px gutters.
				switch (column) {
					case 0:
						outRect.set(0, topPadding, edgeInset, 0);
						break;
					case 1:
						outRect.set(edgeInset / 2, topPadding, edgeInset / 2, 0);
						break;
					case 2:
						outRect.set(edgeInset, topPadding, 0, 0);
						break;
				}
			}
		}
	}


	/**
	 * 五列 item decoration
	 */
	class FiveColumnDecoration extends RecyclerView.ItemDecoration {

		FooterAdapter headerAdapter;
		KeywordAdapter keywordAdapter;
		FooterAdapter footerAdapter;
		HotSearchAdapter hotSearchAdapter;

		int smallSpacing;
		int mediumSpacing;

		int spanCount;
		int edgeInset;
		/**
		 * A quarter of edgeInset. Across the five columns the left side gets 0, 1, 2, 3 and 4
		 * steps and the right side gets the rest.
		 */
		int step;
		int doubleStep;
		int tripleStep;

		private final float ratioSmall = 0.286f;
		private final float ratioMedium =  0.57f;

		public FiveColumnDecoration(FooterAdapter headerAdapter, KeywordAdapter keywordAdapter,
									FooterAdapter footerAdapter, HotSearchAdapter hotSearchAdapter) {
			this.headerAdapter = headerAdapter;
			this.keywordAdapter = keywordAdapter;
			this.footerAdapter = footerAdapter;
			this.hotSearchAdapter = hotSearchAdapter;

			// Read from SearchWindowHelper.cachedHeight once, when the decoration is built.
			this.smallSpacing = (int)(SearchWindowHelper.cachedHeight * ratioSmall);
			this.mediumSpacing = (int)(SearchWindowHelper.cachedHeight * ratioMedium);
		}

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			super.getItemOffsets(outRect, view, parent, state);
			RecyclerView.ViewHolder holder = parent.getChildViewHolder(view);
			// Computed on the first call, and again on any later call while edgeInset is still
			// zero.
			if (edgeInset == 0) {
				spanCount = hotSearchAdapter.getLayoutHelper().getSpanCount();
				edgeInset = parent.getWidth() / spanCount - itemPadding;
				// Example: a width of 1000 over 5 spans gives 200 - 116 = 84, so step is 21,
				// doubleStep 42 and tripleStep 63.
				this.step = edgeInset / 4;
				this.tripleStep = step * 3;
				this.doubleStep = step * 2;
			}

			if (holder instanceof HotSearchViewHolder ) {
				int position = holder.getAdapterPosition() - headerAdapter.getItemCount() - keywordAdapter.getItemCount() - footerAdapter.getItemCount();
				int column = position % spanCount;
				int topPadding = position < spanCount ? smallSpacing : mediumSpacing;
				// With edgeInset 84, every cell's left plus right is 84. The gutters are 84 + 21,
				// 63 + 42, 42 + 63 and 21 + 84, all 105 px, which is 1.25 × edgeInset when it
				// divides by 4.
				switch (column) {
					case 0:
						outRect.set(0, topPadding, edgeInset, 0);
						break;
					case 1:
						outRect.set(step, topPadding, tripleStep, 0);
						break;
					case 2:
						outRect.set(doubleStep, topPadding, doubleStep, 0);
						break;
					case 3:
						outRect.set(tripleStep, topPadding, step, 0);
						break;
					case 4:
						outRect.set(edgeInset, topPadding, 0, 0);
						break;
				}
			}
		}
	}
}
