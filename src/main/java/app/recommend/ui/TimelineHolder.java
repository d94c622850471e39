/*
 * Shows a timeline block: a horizontal header of tabs, a paged two-row horizontal grid of apps,
 * and back/forward arrows, and keeps the three in step. setTimelines flattens every timeline's
 * apps into one grid list and adds one header per non-null timeline, choosing the starting tab
 * from the highlight of each timeline's first app. Tab and item selections reach this holder
 * through the shared ArrowCallback: a tab choice scrolls the grid to that tab's items, and when a
 * grid scroll settles, updateCurrentPage maps the leading item back to a tab. currentPosition
 * records the grid's leading item and is read by the arrow handler and by the scroll-distance
 * calculation.
 */
package app.recommend.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.obbedex.store.R;
import com.obbedex.store.recommend.data.MainTimeLineData;
import com.obbedex.store.recommend.data.TimelineAppData;
import com.obbedex.store.recommend.view.PageArrowView;

import java.util.ArrayList;
import java.util.List;

public class TimelineHolder extends RecyclerView.ViewHolder {
	private PageArrowView arrowView;
	private RecyclerView pagedList;
	private RecyclerView headerList;
	/**
	 * Read in setupViews and then used both by the grid decoration and by TimelineAdapter.
	 */
	private int gridSpacing = 0;
	/**
	 * The grid index of the leading visible item. scrollPagedTo and updateCurrentPage write it,
	 * and onArrowClick steps from it.
	 */
	private int currentPosition = 0;

	private List timelines;

	public TimelineHolder(LayoutInflater inflater, ViewGroup viewGroup) {
		super(inflater.inflate(R.layout.layout_mian_timeline, viewGroup, false));
		setupViews(itemView, viewGroup.getContext());
	}

	public void setCurrentPosition(int position) {
		if (currentPosition != position) {
			currentPosition = position;
		}
	}

	/**
	 * Exceptions from either scroll call, including when headerList is null, are printed and
	 * ignored.
	 */
	private void scrollHeaderTo(boolean immediate, int position) {
		try {
			if (immediate) {
				headerList.scrollToPosition(position);
			} else {
				headerList.smoothScrollToPosition(position);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void scrollPagedTo(int position, boolean immediate) {
		TimelineAdapter adapter = getPagedAdapter();
		if (pagedList == null || adapter == null) {
			return;
		}
		// The old position is captured before the update so that scrollPagedToCenter can work out
		// the direction and distance.
		int prePos = currentPosition;
		setCurrentPosition(position);
		// The scroll is posted so that it runs after any pending layout, for example right after
		// new items are set.
		pagedList.post(() -> scrollPagedToCenter(position, prePos, immediate, adapter));
	}

	public void setTimelines(List list) {
		// Empty input or the same list instance is ignored, and the grid and header keep their
		// current contents.
		if (list == null || list.isEmpty() || list == this.timelines) {
			return;
		}
		this.timelines = list;
		List headers = new ArrayList();
		List selects = new ArrayList();
		int selectIndex = 0;
		int indexFocus = -1;
		// Null timelines add no header, so header indices count only non-null timelines; a
		// timeline with no apps still adds a header but no grid items.
		for (int i = 0; i < list.size(); i++) {
			MainTimeLineData data = (MainTimeLineData) list.get(i);
			if (data == null) {
				continue;
			}
			int type = 0;
			List timelineList = data.getTimelineAppList();
			if (timelineList != null && !timelineList.isEmpty()) {
				TimelineAppData appData = (TimelineAppData) timelineList.get(0);
				// 取第一个元素的类型
				type = appData.getHighlight();
				selects.addAll(timelineList);
			}
			headers.add(data.getReservationGoLiveAt());
			// The last timeline of type 2 wins, and type 3 is used only if no focus has been found
			// yet. Example: types [3,0,2] end at index 2; types [2,3] stay at 0.
			if (type == 2) {
				indexFocus = headers.size() - 1;
			}
			if (indexFocus == -1 && type == 3) {
				indexFocus = headers.size() - 1;
			}
		}
		// When no timeline is highlighted, the first header is selected.
		if (indexFocus != -1) {
			selectIndex = indexFocus;
		}

		// When no timeline has apps, the grid is not updated and keeps its previous items.
		if (!selects.isEmpty()) {
			TimelineAdapter adapter = getPagedAdapter();
			if (adapter != null) {
				adapter.setItems(selects);
			}
		}

		if (!headers.isEmpty()) {
			SelectorAdapter adapter = getHeaderAdapter();
			if (adapter != null) {
				adapter.setItems(headers, selectIndex);
			}
		}
	}



	private void scrollHeaderIfReady(int index, boolean immediate) {
		SelectorAdapter headerAdapter = getHeaderAdapter();
		// An index of -1 means there is no tab to scroll to.
		if (headerList == null | headerAdapter == null | index == -1) return;
		headerList.post(() -> scrollHeaderTo(immediate, index));
	}

	private TimelineAdapter getPagedAdapter() {
		if (pagedList != null) {
			RecyclerView.Adapter adapter = pagedList.getAdapter();
			if (adapter instanceof TimelineAdapter) {
				return (TimelineAdapter) adapter;
			}
		}
		return null;
	}

	private SelectorAdapter getHeaderAdapter() {
		if (headerList != null) {
			RecyclerView.Adapter adapter = headerList.getAdapter();
			if (adapter instanceof SelectorAdapter) {
				return (SelectorAdapter) adapter;
			}
		}
		return null;
	}

	private void setupViews(View root, Context context) {
		if (root == null || context == null) {
			return;
		}
		Resources resources = context.getResources();
		if (resources != null) {
			gridSpacing = resources.getDimensionPixelOffset(R.dimen.q10);
		}

		arrowView = root.findViewById(R.id.arrow);
		if (arrowView != null) {
			arrowView.setArrowCallback(this::onArrowClick);
		}

		headerList = root.findViewById(R.id.header_list);
		pagedList = root.findViewById(R.id.pager_list);

		if (headerList != null) {
			// This manager centers the target tab whenever it scrolls smoothly.
			headerList.setLayoutManager(new SmoothLinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
			headerList.setAdapter(new SelectorAdapter(callback));
		}

		if (pagedList != null) {
			// With two rows placed horizontally, each column holds two positions: even indices are
			// in the top row and odd ones in the bottom row.
			pagedList.setLayoutManager(new GridLayoutManager(context, 2, RecyclerView.HORIZONTAL, false));
			PagerSnapHelper pagerSnapHelper = new PagerSnapHelper();
			// Snapping makes a fling come to rest on a page boundary before the idle state is
			// reported.
			pagerSnapHelper.attachToRecyclerView(pagedList);
			TimelineAdapter timelineAdapter = new TimelineAdapter(gridSpacing, callback);
			pagedList.setAdapter(timelineAdapter);

			pagedList.addItemDecoration(new RecyclerView.ItemDecoration() {
				@Override
				public void getItemOffsets(Rect outRect, View child, RecyclerView parent, RecyclerView.State state) {
					RecyclerView.Adapter adapter = parent.getAdapter();
					if (adapter == null) {
						return;
					}
					int count = adapter.getItemCount();
					int index = parent.getChildAdapterPosition(child);
					if (index >= 0 && index < count) {
						// Example: with gridSpacing 20, every item gets 10 on the left and right,
						// top items get 10 below and bottom items 10 above, which gives gaps of 20
						// between columns and between rows.
						int subIndex = index % 2;
						//左右间隔
						outRect.left = outRect.right = gridSpacing / 2;
						// 两行之间的上下间隔
						if (subIndex == 0) {//第一行
							outRect.bottom = gridSpacing / 2;
						} else {//第二行
							outRect.top = gridSpacing / 2;
						}
					}
				}
			});

			pagedList.addOnScrollListener(new RecyclerView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
					// Only the idle state matters, which is after any snap has finished; the post
					// reads positions once the final layout is in place.
					if (newState == RecyclerView.SCROLL_STATE_IDLE) {
						try {
							recyclerView.post(this::refreshPage);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				private void refreshPage() {
					updateCurrentPage();
				}
			});

		}
	}

	private void updateCurrentPage() {
		TimelineAdapter adapter = getPagedAdapter();
		if (pagedList == null || adapter == null) {
			return;
		}
		RecyclerView.LayoutManager layoutManager = pagedList.getLayoutManager();
		if (!(layoutManager instanceof GridLayoutManager)) {
			return;
		}
		GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
		// 第一个可见项的索引
		int firstVisible = gridLayoutManager.findFirstVisibleItemPosition();
		// 第一个完全可见项的索引
		int firstFullyVisible = gridLayoutManager.findFirstCompletelyVisibleItemPosition();
		// 完全可见的最后一个项目的position
		int lastVisibleItem = gridLayoutManager.findLastCompletelyVisibleItemPosition();
		// Six items, three columns of two, fit on screen. If the first visible column is cut off
		// and more than five positions separate it from the last fully visible item, the first
		// fully visible item is used. For example, firstVisible=4, firstFullyVisible=6 and last=11
		// give 11-4=7>5, so firstVisible becomes 6.
		int indexOffset = 5;
		if (firstVisible < firstFullyVisible && (lastVisibleItem - firstVisible) > indexOffset) { //第2大排最后，firstVisible在第一大排的位置
			firstVisible = firstFullyVisible;//取这一排的第一个，上一排第一个已经看不到
		}
		// A null item for that position stops the update, leaving currentPosition and the tabs as
		// they were.
		TimelineAppData item = adapter.getItem(firstVisible);
		if (item == null) {
			return;
		}
		setCurrentPosition(firstVisible);
		updateArrows(currentPosition);
		int tabIndex = item.getIndex();
		SelectorAdapter tabAdapter = getHeaderAdapter();
		if (headerList != null && tabAdapter != null) {
			int last = tabAdapter.getSelectedIndex();
			if (tabIndex != last) {
				//单双混乱判断，
				boolean clickTabByMiss = false;
				// While moving back near the end, the grid cannot scroll any further. The tab is
				// then kept instead of following firstVisible.
				if ((last > tabIndex) && (firstVisible + indexOffset >= adapter.getItemCount() - 1)) {
					//当是返回时，如果firstVisible+indexOffset是最后一个可能被滑到，取最后一个
					clickTabByMiss = true;
				}

				// firstVisible在上一排时，若同一列下一排的项仍属于当前选中的tab，则不切换
				if (!clickTabByMiss && firstVisible % 2 == 0) {
					// Because firstVisible is even, it is in the top row and firstVisible+1 is the
					// item below it in the same column.
					TimelineAppData appData = adapter.getItem(firstVisible + 1);
					if ((appData != null) && (appData.getIndex() == last)) {
						clickTabByMiss = true;
					}
				}

				if (!clickTabByMiss) {
					int finalTabIndex = tabIndex;
					int finalLast = last;
					// The header and the grid are updated in separate posts; the grid is refreshed
					// for the previous tab and then for the new one.
					headerList.post(() -> selectHeaderItem(tabAdapter, finalTabIndex));
					pagedList.post(() -> selectPagedItems(adapter, finalLast, finalTabIndex));
				}
			}
		}
	}

	private static void selectHeaderItem(SelectorAdapter a, int index) {
		a.setSelectedIndex(index, false);
	}

	private static void selectPagedItems(TimelineAdapter adapter, int previousTab, int tabIndex) {
		adapter.updateSelection(previousTab);
		adapter.updateSelection(tabIndex);
	}

	private static class SmoothLinearLayoutManager extends LinearLayoutManager {
		public SmoothLinearLayoutManager(Context context, int orientation, boolean isReverseLayout) {
			super(context, orientation, isReverseLayout);
		}

		@Override
		public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
			if (recyclerView == null) {
				return;
			}
			Context context = recyclerView.getContext();
			if (context == null) {
				super.smoothScrollToPosition(recyclerView, state, position);
				return;
			}
			RecyclerView.SmoothScroller smoothScroller = new CenterSmoothScroller(context);
			smoothScroller.setTargetPosition(position);
			startSmoothScroll(smoothScroller);
		}
	}

	private static class CenterSmoothScroller extends LinearSmoothScroller {
		public CenterSmoothScroller(Context context) {
			super(context);
		}

		@Override
		public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
			// Centers the child in the box. Example: a view from 100 to 300 in a box from 0 to
			// 1000 gives childCenter 200 and containerCenter 500, so it returns 300;
			// snapPreference is ignored.
			int centerDistance = (viewEnd - viewStart);
			int childCenter = viewStart + (centerDistance / 2);
			int containerCenter = boxStart + (boxEnd - boxStart) / 2;
			return containerCenter - childCenter;
		}
	}

	/**
	 * Passed to both adapters, so tab clicks and item selections reach this holder.
	 */
	private final ArrowCallback callback = new ArrowCallback() {
		@Override
		public int getSelectedIndex() {
			SelectorAdapter adapter = getHeaderAdapter();
			// Returns 0 when there is no header adapter.
			return adapter != null ? adapter.getSelectedIndex() : 0;
		}

		@Override
		public void onItemSelected(int tabIndex, boolean noAnim, boolean pageChange) {
			TimelineAdapter adapter = getPagedAdapter();
			if (adapter == null) return;
			// This maps a tab index to a grid position; -1 means the tab has no items, and then
			// nothing scrolls.
			int itemIndex = adapter.indexOfId(tabIndex);
			if (itemIndex == -1 || pagedList == null) return;
			// pageChange is passed as the immediate flag, so page changes jump and other
			// selections scroll smoothly.
			scrollPagedTo(itemIndex, pageChange);
			updateArrows(itemIndex);
			// When noAnim is true, no selection refresh is posted to the grid.
			if (!noAnim) {
				pagedList.post(() -> applySelectionLater(adapter, tabIndex));
			}
		}

		private static void applySelectionLater(TimelineAdapter a, int tabIndex) {
			a.updateSelection(tabIndex);
		}

		@Override
		public void onHeaderSelected(int index, boolean force) {
			scrollHeaderIfReady(index, force);
		}

		@Override
		public void onPagedSelected(int position) {
			TimelineAdapter adapter = getPagedAdapter();
			if (adapter == null || pagedList == null) {
				return;
			}
			pagedList.post(() -> applySelectionNow(adapter, position));
		}

		private static void applySelectionNow(TimelineAdapter a, int pos) {
			a.updateSelection(pos);
		}
	};

	private void updateArrows(int index) {
		if (arrowView == null) {
			return;
		}
		TimelineAdapter adapter = getPagedAdapter();
		if (adapter == null) {
			return;
		}
		SelectorAdapter tabAdapter = getHeaderAdapter();
		if (tabAdapter == null) {
			return;
		}
		int itemCount = adapter.getItemCount();
		// Six items, three columns of two, fit on screen. Example with 20 items: index 13 gives
		// 13+5=18<=18, so forward stays enabled; index 14 gives 19>18, so forward is disabled.
		// Back needs index 2 or more, which means the item is not in the first column.
		int visibleCount = 6;
		boolean leftAvailable = index >= 2;
		boolean rightAvailable = index + visibleCount - 1 <= itemCount - 2;
		arrowView.setBackEnabled(leftAvailable);
		arrowView.setForwardEnabled(rightAvailable);
	}

	private void scrollPagedToCenter(int position, int previous, boolean immediate, TimelineAdapter adapter) {
		try {
			// 左滚动，直接定位
			if (position < previous) {
				if (immediate) {
					pagedList.scrollToPosition(position);
				} else {
					pagedList.smoothScrollToPosition(position);
				}
				return;
			}

			// 右边滚动，屏幕中间定位
			// 间隔的子项目
			int spaceCount = (position - previous) / 2;
			// position前面、previous后面两排间隔的项目会在当前最大化列表里跳过，所以先滚动对应排，在滚动一个
			if ((position % 2 == 0) && (previous % 2 == 1)) {
				// Example: from 2 to 8, (8-2)/2=3 columns; from 3 to 8, (8-3)/2=2, and the
				// odd-to-even step adds 1, giving 3.
				spaceCount++;
			}
			// 一个项目占用的宽度
			int itemWidth = adapter.getItemStride();
			// 需要滚动的像素值
			if ((spaceCount > 0) && (itemWidth > 0)) {
				// The distance is the column count times the adapter's reported stride for one
				// column.
				int deltaX = spaceCount * itemWidth;
				if (immediate) {
					pagedList.scrollBy(deltaX, 0);
				} else {
					pagedList.smoothScrollBy(deltaX, 0);
				}
			} else {
				// 防止意外，分值没有计算正确，直接定位
				RecyclerView.LayoutManager lm = pagedList.getLayoutManager();
				// Reached when spaceCount is 0 (for example when position equals previous) or the
				// stride is not known yet; the target is then placed at the start with no offset.
				if (lm instanceof GridLayoutManager) {
					((GridLayoutManager) lm).scrollToPositionWithOffset(position, 0);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void onArrowClick(boolean isForward) {
		TimelineAdapter adapter = getPagedAdapter();
		SelectorAdapter tabAdapter = getHeaderAdapter();

		try {
			if (adapter != null) {
				int itemCount = adapter.getItemCount();
				int targetIndex;
				if (isForward) {
					// Two positions make up one column, so each arrow press moves by one column.
					targetIndex = currentPosition + 2; // 向前多跳2个
				} else {
					targetIndex = currentPosition - 2;
				}
				// When the target is out of range, or a forward move would leave fewer than six
				// items from it, the arrow switches tabs instead. Example with 20 items: from 12
				// the target 14 gives 19<20, so the grid scrolls; from 14 the target 16 gives
				// 21>=20, so the tab changes.
				if (targetIndex < 0 || targetIndex >= itemCount || (isForward && targetIndex + 5 >= itemCount)) {
					if (tabAdapter != null) {
						int targetTab = tabAdapter.findAdjacentIndex(isForward);
						if (targetTab != -1) {
							// findAdjacentIndex returns -1 at either end of the header, and then
							// nothing happens.
							tabAdapter.setSelectedIndex(targetTab, true);
						}
					}
				} else {
					scrollPagedTo(targetIndex, false);
					updateArrows(targetIndex);
					// The arrows are updated at once; updateCurrentPage will also update them when
					// the scroll becomes idle.
					return;
				}
			} else {
				if (tabAdapter != null) {
					int nextTab = tabAdapter.findAdjacentIndex(isForward);
					if (nextTab != -1) {
						tabAdapter.setSelectedIndex(nextTab, true);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
