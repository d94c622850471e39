/*
 * Shows a section of ranking cards in a row that cannot scroll, one card per AppList, each with a
 * colored title and its own vertical list of apps. setApps hands the list to RankAdapter, and
 * RankAdapter creates and binds a RankItemHolder for each entry. The card width is one third of
 * the parent's width after padding and two gaps. It is measured when holders are created, and
 * measured again after a post when the parent has no width yet. Each card keeps its rank id and
 * name from the latest bind so its "more" button can navigate to that rank and record tracking
 * events.
 */
package app.ranking;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obbedex.store.R;
import com.obbedex.store.base.AppDetailNavigator;
import com.obbedex.store.data.AppList;
import com.obbedex.store.user.login.ViewHelper;
import com.obbedex.store.util.TextStrokeUtils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import app.install.track.InstallTracker;
import app.install.track.SensorTrackHelper;
import app.recommend.SpaceItemDecoration;

import java.util.List;

public class RankSectionHolder extends RecyclerView.ViewHolder {
	private RecyclerView recycler;

	/**
	 * Kept only so that setApps can detect a repeat of the same list instance.
	 */
	private List apps;

	public RankSectionHolder(LayoutInflater inflater, ViewGroup viewGroup) {
		super(inflater.inflate(R.layout.layout_rank_section, viewGroup, false));
		setupViews(itemView, viewGroup.getContext());
	}

	public void setApps(List list) {
		// This compares references, not contents: passing the same instance again is ignored even
		// if its contents changed, while a new list with equal contents is rebound.
		if (apps == list) {
			return;
		}
		apps = list;
		// recycler is null when the layout lacks that id; the list is then stored but never
		// displayed.
		if (recycler != null) {
			RecyclerView.Adapter adapter = recycler.getAdapter();
			if (adapter instanceof RankAdapter) {
				((RankAdapter) adapter).setItems(list);
			}
		}
	}

	private void setupViews(View root, Context context) {
		if (root == null || context == null) {
			return;
		}
		TextView tvTitle = root.findViewById(R.id.tvTitle);
		if (tvTitle != null) {
			TextStrokeUtils.setMediumStroke(tvTitle);
		}
		recycler = root.findViewById(R.id.recycler);
		if (recycler != null) {
			// Scrolling is switched off because the width calculation makes exactly three cards
			// fill the row.
			recycler.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false) {
				@Override
				public boolean canScrollHorizontally() {
					return false;
				}
			});
			// If resources are null, spacing stays 0 and no decoration is added, so the width
			// calculation subtracts no gaps.
			int spacing = 0;
			Resources resources = context.getResources();
			if (resources != null) {
				spacing = resources.getDimensionPixelOffset(R.dimen.q4);
				recycler.addItemDecoration(new SpaceItemDecoration(spacing));
			}
			// The adapter gets the same spacing as the decoration, so measureItemWidth can
			// subtract the two gaps between the three cards.
			recycler.setAdapter(new RankAdapter(spacing));
		}
	}

	private static class RankAdapter extends RecyclerView.Adapter {
		private List items = null;
		/**
		 * itemWidth stays 0 until the parent has a width; applyWidth ignores 0, so cards keep
		 * their layout width until then.
		 */
		private int itemWidth;
		private final int spacing;

		public RankAdapter(int space) {
			spacing = space;
		}

		public void setItems(List list) {
			// A null list is ignored, so the previous items remain shown.
			if (list == null || list == this.items) {
				return;
			}
			this.items = list;
			notifyDataSetChanged();
		}

		@Override
		public int getItemCount() {
			return items == null ? 0 : items.size();
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			// During the first layout the parent may have no width yet; the posted retry measures
			// again once it has been laid out.
			measureItemWidth(parent);
			if (itemWidth <= 0) {
				parent.post(() -> measureLater(parent));
			}
			return new RankItemHolder(inflater, parent);
		}

		private void measureLater(ViewGroup parent) {
			measureItemWidth(parent);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			if (!(holder instanceof RankItemHolder)) {
				return;
			}
			RankItemHolder rankHolder = (RankItemHolder) holder;
			// The width is applied before the position check, so a holder is resized even when its
			// bind is skipped.
			rankHolder.applyWidth(itemWidth);
			if (items == null || position < 0 || position >= items.size()) {
				return;
			}
			rankHolder.bind((AppList) items.get(position), position);
		}

		private void measureItemWidth(ViewGroup parent) {
			int width = parent.getWidth();
			if (width <= 0) {
				width = parent.getMeasuredWidth();
			}

			if (width <= 0) {
				return;
			}
			// Example: width 1080, padding 24 on each side and spacing 12 give 1080-48=1032, then
			// 1032-24=1008, then 1008/3=336 per card.
			int available = width - (parent.getPaddingLeft() + parent.getPaddingRight());
			available -= spacing * 2;
			int itemWidth = available / 3;
			// The notify is posted because this can run inside onCreateViewHolder during a layout
			// pass, when RecyclerView does not allow data-change notifications; the rebind that
			// follows applies the new width.
			if (itemWidth != this.itemWidth) {
				this.itemWidth = itemWidth;
				parent.post(this::notifyDataSetChanged);
			}
		}
	}

	private static class RankItemHolder extends RecyclerView.ViewHolder {
		private RecyclerView subList;
		private TextView title;
		/**
		 * rankId and rankName are written by bind and read by the click listener when it fires.
		 */
		private int rankId;
		private String rankName;

		public RankItemHolder(LayoutInflater inflater, ViewGroup group) {
			super(inflater.inflate(R.layout.layout_rank_section_top_item, group, false));
			initView(itemView);
		}

		private void initView(View itemView) {
			if (itemView == null) {
				return;
			}
			Context context = itemView.getContext();
			Resources resources = itemView.getResources();
			if (resources != null) {
				int color = ResourcesCompat.getColor(resources, R.color.color_ffe9e9e9, null);
				ViewHelper.setCornerWithColorAndElevation(itemView, resources, color, 4.0F);
			}
			TextView tvSee = itemView.findViewById(R.id.tvSee);
			if (tvSee != null && resources != null) {
				Drawable drawable = ResourcesCompat.getDrawable(resources, R.drawable.svg_arrow_r_334455, null);
				if (drawable != null) {
					int width = resources.getDimensionPixelSize(R.dimen.q9);
					int height = resources.getDimensionPixelSize(R.dimen.q3);
					// Explicit bounds are required because setCompoundDrawables uses the
					// drawable's bounds as given; without them the arrow would have no size.
					drawable.setBounds(0, 0, width, height);
					int offset = resources.getDimensionPixelOffset(R.dimen.q5);
					tvSee.setCompoundDrawablePadding(offset);
					tvSee.setCompoundDrawables(null, null, drawable, null);
				}
				// The listener is set once per holder. It reads rankId and rankName when clicked, so
				// it always uses the most recent bind.
				tvSee.setOnClickListener(v -> {
					// Navigation and tracking errors are caught so that the auto-track call below
					// still runs on every click.
					try {
						AppDetailNavigator.gotoRank(v.getContext(), rankId, "首页榜单", null);
						InstallTracker.trackEventWithAppVersion("首页榜单更多按钮的点击-" + rankName);
						SensorTrackHelper.trackResourceClickFrom("首页榜单-" + rankName + "-更多");
					} catch (Exception e) {
						e.printStackTrace();
					}
					SensorsDataAutoTrackHelper.trackViewOnClick(v);
				});
			}
			title = itemView.findViewById(R.id.tvItemTitle);
			if ((title != null) && (resources != null)) {
				int padding = resources.getDimensionPixelOffset(R.dimen.q7);
				title.setCompoundDrawablePadding(padding);
			}
			subList = itemView.findViewById(R.id.rvItemList);
			if (subList != null) {
				subList.setLayoutManager(new LinearLayoutManager(context));
				subList.setPadding(1, 0, 1, 0);
				// Each card owns one TopListAdapter, which is reused and refilled on every bind.
				subList.setAdapter(new TopListAdapter());
			}
		}

		public void bind(AppList rankList, int position) {
			// A null entry leaves the card showing whatever the previous bind put there.
			if (rankList == null) {
				return;
			}
			rankId = rankList.getRankId();
			rankName = rankList.getRankName();
			Resources resources = itemView.getResources();
			String title = rankList.getRankName();
			int id = rankList.getRankId();
			// White stays the color when the title view or resources are missing, and that white
			// is still passed to the nested list.
			int color = Color.WHITE;
			TextView tvTitle = this.title;
			if (tvTitle != null) {
				tvTitle.setText(title);
				if (resources != null) {
					Drawable drawableLeft = ResourcesCompat.getDrawable(resources, R.drawable.svg_hot_list_ico_l, null);
					Drawable drawableRight = ResourcesCompat.getDrawable(resources, R.drawable.svg_hot_list_ico_r, null);

					// 对3取余：1:蓝色 2:绿色 0:橙色
					int colorIndex = position % 3;
					// Example: cards at positions 0, 1, 2 and 3 get orange, blue, green and orange
					// again.
					if (colorIndex == 1) {
						color = ResourcesCompat.getColor(resources, R.color.color_ff3090e8, null);
					} else if (colorIndex == 2) {
						color = ResourcesCompat.getColor(resources, R.color.color_ff3acbcb, null);
					} else {
						color = ResourcesCompat.getColor(resources, R.color.color_ffff703e, null);
					}

					int width = resources.getDimensionPixelOffset(R.dimen.q3);
					int height = resources.getDimensionPixelOffset(R.dimen.q13);

					if (drawableLeft != null) {
						drawableLeft.setColorFilter(color, PorterDuff.Mode.SRC_IN);
						drawableLeft.setBounds(0, 0, width, height);
					}
					if (drawableRight != null) {
						drawableRight.setColorFilter(color, PorterDuff.Mode.SRC_IN);
						drawableRight.setBounds(0, 0, width, height);
					}

					// Both drawables were sized above; setCompoundDrawables does not size them
					// itself.
					tvTitle.setCompoundDrawables(drawableLeft, null, drawableRight, null);
					tvTitle.setTextColor(color);
				}
			}
			if (subList != null) {
				RecyclerView.Adapter adapter = subList.getAdapter();
				// The card's color, id and name go to the nested list, so its rows can match the
				// title color.
				if (adapter instanceof TopListAdapter) {
					((TopListAdapter) adapter).setData(rankList.getAppList(), color, id, rankList.getRankName());
				}
			}
		}

		public void applyWidth(int width) {
			// A width of 0 or less means the card has not been measured yet, so the layout's own
			// width is kept.
			if (width <= 0) return;
			int cur = itemView.getWidth();
			// Cards that are already the right width skip setLayoutParams and so request no new
			// layout; an unlaid view reports 0, so its first bind still sets the width.
			if (cur == width) {
				return;
			}
			ViewGroup.LayoutParams lp = itemView.getLayoutParams();
			if (lp != null) {
				lp.width = width;
				itemView.setLayoutParams(lp);
			}
		}
	}
}
