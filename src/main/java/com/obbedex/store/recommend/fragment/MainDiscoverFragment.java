/*
 * Builds the discover screen as a three-column vertical grid of four rows whose kind depends only
 * on position: a two-column card group and a one-column group sharing the first row, a full-width
 * group, then an empty spacer row. onCreate makes a presenter if none is set. onViewCreated then
 * sets the span rules, an adapter sized from an estimated width and the outer spacing, and finally
 * asks the presenter for data. setCardData passes any list it gets to that adapter. Each card
 * holder builds its own inner list, with layout manager, sizes and spacing chosen by card type,
 * and rebinds only when handed a different group object.
 */
package com.obbedex.store.recommend.fragment;

import recommend.card.CardListAdapter;
import recommend.card.MainDiscoverPresenter;
import recommend.card.MainDiscoverPresenterImpl;
import recommend.card.MainDiscoverView;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obbedex.store.R;
import com.obbedex.store.StoreManager;
import com.obbedex.store.base.BaseMainFragment;
import com.obbedex.store.recommend.data.CardGroupData;
import com.obbedex.store.recommend.view.HoverScaleParentImpl.HoverScaleParentRV;
import com.obbedex.store.user.login.ViewHelper;
import com.obbedex.store.util.TextStrokeUtils;

import java.util.ArrayList;
import java.util.List;

import app.recommend.EmptyViewHolder;
import app.recommend.SpaceItemDecoration;

public class MainDiscoverFragment extends BaseMainFragment<MainDiscoverPresenter> implements MainDiscoverView {
    /**
     * Stays null when the layout has no grid id; set in onViewCreated and read by onDestroyView,
     * setCardData and findCardAdapter.
     */
    @Nullable
    private HoverScaleParentRV recyclerView;

    @Override
    public String getScreenTitle() {
        return "发现";
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A presenter is built only when none exists yet, from this view and the app component.
        if (mPresenter == null) {
            new MainDiscoverPresenterImpl(this, StoreManager.getAppComponent());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        return inflater.inflate(R.layout.fragment_main_discover, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the hover listeners of the grid when its view goes away; the field keeps the old
        // reference until the next onViewCreated replaces it.
        if (recyclerView != null) {
            recyclerView.clearListeners();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.grid_card);
        if (recyclerView == null) {
            return;
        }

        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        // Positions 0 and 1 have types 1 and 2, which take 2 and 1 of the 3 columns and so share a
        // row. Any other type, or type 0 when no card adapter is found, fills all 3 columns.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                CardAdapter adapter = findCardAdapter();
                int itemType = 0;
                if (adapter != null) {
                    itemType = adapter.getCardType(position);
                }

                if (itemType == 1) {
                    return 2;
                }
                if (itemType == 2) {
                    return 1;
                }
                return 3;
            }
        });
        recyclerView.setLayoutManager(layoutManager);

        // In onViewCreated the grid has usually not been laid out, so width and measured width can
        // both be 0 and the display fallback below is used.
        int containerWidth = recyclerView.getWidth();
        if (containerWidth <= 0) {
            containerWidth = recyclerView.getMeasuredWidth();
        }
        // Not measured yet: use the longer screen side minus the view's padding.
        if (containerWidth <= 0) {
            Activity activity = getActivity();
            WindowManager windowManager = activity != null ? activity.getWindowManager() : null;
            if (windowManager != null) {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                windowManager.getDefaultDisplay().getMetrics(displayMetrics);
                // Takes the larger display side, so the estimate is the same in portrait and
                // landscape. For example, 1080x1920 with 40 px padding on each side gives 1920 -
                // 40 - 40 = 1840. The padding is read from the fragment's root view, not from the
                // grid.
                containerWidth = displayMetrics.widthPixels < displayMetrics.heightPixels 
                    ? displayMetrics.heightPixels - view.getPaddingStart() - view.getPaddingEnd()
                    : displayMetrics.widthPixels - view.getPaddingStart() - view.getPaddingEnd();
            }
        }

        // The computed width is passed as containerWidth. A value of 0 or less makes each card fall
        // back to fixed dimension resources for its item width.
        recyclerView.setAdapter(new CardAdapter(containerWidth, recyclerView));
        // Spacing between the rows of the outer grid. Types 1 and 2 split the big margin a quarter
        // to three quarters. With big = 40 that is right 10 on the first card and left 40/4*3 = 30
        // on the second, a 40 px gap. Dividing before multiplying truncates: 42 gives 10 and 30.
        // Types 3 and 4 only get top space, and type 4 also gets bottom space.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                Resources resources = view.getResources();
                if (resources == null) {
                    return;
                }

                int itemType = SpaceItemDecoration.getChildViewType(view, parent);
                if (itemType == 1) {
                    outRect.top = resources.getDimensionPixelOffset(R.dimen.home_recommend_margin_lager);
                    outRect.right = resources.getDimensionPixelSize(R.dimen.home_recommend_margin_big) / 4;
                } else if (itemType == 2) {
                    outRect.top = resources.getDimensionPixelOffset(R.dimen.home_recommend_margin_lager);
                    outRect.left = resources.getDimensionPixelSize(R.dimen.home_recommend_margin_big) / 4 * 3;
                } else if (itemType == 3) {
                    outRect.top = resources.getDimensionPixelOffset(R.dimen.home_recommend_margin_large);
                } else if (itemType == 4) {
                    outRect.top = resources.getDimensionPixelOffset(R.dimen.home_recommend_margin_large);
                    outRect.bottom = resources.getDimensionPixelOffset(R.dimen.home_recommend_margin_huge);
                }
            }
        });

        // The request comes after the adapter is set, so setCardData finds the adapter to fill.
        if (mPresenter != null) {
            mPresenter.getMainDiscoverData();
        }
    }

    @Override
    public void setCardData(List data) {
        // Data that arrives before the grid exists, or after it lost its adapter, is dropped.
        CardAdapter adapter = findCardAdapter();
        if (adapter != null) {
            adapter.setData(data);
        }
    }

    @Nullable
    private CardAdapter findCardAdapter() {
        if (recyclerView == null) {
            return null;
        }

        // Returns null when there is no adapter or when it is of another class.
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        return adapter instanceof CardAdapter ? (CardAdapter) adapter : null;
    }

    /**
     * Holds the card group list but always reports four rows. Rows with no matching list entry
     * stay unbound until setData refreshes all rows.
     */
    private static class CardAdapter extends RecyclerView.Adapter {
        private final ArrayList items = new ArrayList();
        private final HoverScaleParentRV recyclerView;
        private final int containerWidth;

        public CardAdapter(int containerWidth, HoverScaleParentRV recyclerView) {
            this.containerWidth = containerWidth;
            this.recyclerView = recyclerView;
        }

        /**
         * Copies the given list into its own list. A null list just clears it. Either way every
         * row is rebound.
         */
        public void setData(List data) {
            items.clear();
            if (data != null) {
                items.addAll(data);
            }
            notifyDataSetChanged();
        }

        /**
         * Fixed mapping: position 0 gives 1, 1 gives 2, 2 gives 3, and any later position gives 4.
         * Both the span lookup and the view type use it.
         */
        public int getCardType(int position) {
            if (position == 0) {
                return 1;
            }
            if (position == 1) {
                return 2;
            }
            if (position == 2) {
                return 3;
            }
            return 4;
        }

        @Override
        public int getItemViewType(int position) {
            return getCardType(position);
        }

        @Override
        public int getItemCount() {
            // Constant, whatever the list size, so the card frames show before any data is loaded.
            return 4;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // Type 4 is the trailing spacer row. It never gets a CardViewHolder, so it is never
            // bound.
            if (viewType == 4) {
                return new EmptyViewHolder(parent.getContext());
            }
            return new CardViewHolder(inflater, parent, viewType, containerWidth, recyclerView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Skips rows beyond the list. List entries must be CardGroupData, or the cast fails.
            if (holder instanceof CardViewHolder && position >= 0 && position < items.size()) {
                ((CardViewHolder) holder).bindData((CardGroupData) items.get(position));
            }
        }
    }

    /**
     * Views, sizes and inner adapter are set once per holder in the constructor. bindData only
     * changes the title and the inner adapter's group.
     */
    private static class CardViewHolder extends RecyclerView.ViewHolder {
        private final int type;
        private TextView titleView;
        private RecyclerView innerRecyclerView;
        /**
         * Last bound group, compared by identity so rebinding the same object does nothing.
         */
        private CardGroupData cardData = null;

        public CardViewHolder(LayoutInflater inflater, ViewGroup parent, int type, int containerWidth, HoverScaleParentRV recyclerView) {
            super(inflater.inflate(R.layout.layout_card_group, parent, false));
            // bindViews runs before this.type is set. It uses only its type argument, and the
            // inner decoration reads the field at layout time, after the constructor has finished.
            bindViews(itemView, parent.getContext(), parent.getResources(), type, containerWidth, recyclerView);
            this.type = type;
        }

        /**
         * Picks, by type, the inner item width, an item size, the inner list height, the layout
         * manager, the background and the default title, then applies them to the inflated card.
         */
        private void bindViews(View itemView, Context context, Resources resources, int type, int containerWidth, HoverScaleParentRV recyclerView) {
            if (itemView == null || resources == null) {
                return;
            }

            int heightComplex;
            int widthComplex;
            int itemDimension;
            LinearLayoutManager layoutManager;
            int marginTop = resources.getDimensionPixelOffset(R.dimen.card_group_item_margin);
            int containerMargin = resources.getDimensionPixelOffset(R.dimen.home_recommend_margin_big);
            int bottomMargin = resources.getDimensionPixelOffset(R.dimen.home_recommend_margin_tiny);
            int backgroundRes;
            int titleRes;

            if (type == 1) {
                // Type 1 gets a third of the container width less two big margins. For example,
                // (1840 - 2*40)/3 = 586. Its inner grid has 2 columns and a height of three item
                // margins plus three big margins.
                widthComplex = containerWidth > 0 ? (containerWidth - containerMargin * 2) / 3 : resources.getDimensionPixelOffset(R.dimen.card_item_group_width);
                itemDimension = marginTop;
                heightComplex = marginTop * 3 + containerMargin * 3;
                layoutManager = new GridLayoutManager(context, 2, RecyclerView.VERTICAL, false);
                backgroundRes = R.drawable.card_group_bg_half;
                titleRes = R.string.card_group_title_recommend_update;
            } else if (type == 2) {
                // Type 2 uses the same item width formula as type 1, but a plain vertical list
                // that is two big margins shorter.
                widthComplex = containerWidth > 0 ? (containerWidth - containerMargin * 2) / 3 : resources.getDimensionPixelOffset(R.dimen.card_item_group_width);
                itemDimension = resources.getDimensionPixelSize(R.dimen.card_item_2_width);
                heightComplex = marginTop * 3 + containerMargin * 2;
                layoutManager = new LinearLayoutManager(context);
                backgroundRes = R.drawable.card_combine_bg;
                titleRes = R.string.card_group_title_pre_experience;
            } else {
                // Reached by type 3. The width is a quarter of the container less three tiny gaps,
                // for example (1840 - 3*8)/4 = 454. The height is two item rows plus two big
                // margins for a 4-column grid. Without a width, fixed dimension resources are
                // used.
                widthComplex = containerWidth > 0 ? (containerWidth - bottomMargin * 3) / 4 : resources.getDimensionPixelOffset(R.dimen.card_item_width_single);
                itemDimension = resources.getDimensionPixelOffset(R.dimen.card_item_width);
                heightComplex = itemDimension * 2 + containerMargin * 2;
                layoutManager = new GridLayoutManager(context, 4, RecyclerView.VERTICAL, false);
                backgroundRes = R.drawable.card_group_bg_complex;
                titleRes = R.string.card_group_title_complex_choice;
            }

            View cardBg = itemView.findViewById(R.id.card_group_bg);
            if (cardBg != null) {
                cardBg.setBackgroundResource(backgroundRes);
            }

            titleView = itemView.findViewById(R.id.card_group_title);
            if (titleView != null) {
                // The default title from resources is shown until bindData replaces it with the
                // group name.
                TextStrokeUtils.setBoldStroke(titleView);
                titleView.setText(titleRes);
            }

            innerRecyclerView = itemView.findViewById(R.id.inner_recycler);
            if (innerRecyclerView != null) {
                ViewGroup.LayoutParams params = innerRecyclerView.getLayoutParams();
                if (params != null) {
                    params.height = heightComplex;
                    // Only type 2 gets the top margin and inner background. setLayoutParams below
                    // applies both together with the new height.
                    if (type == 2 && (params instanceof ViewGroup.MarginLayoutParams)) {
                        ((ViewGroup.MarginLayoutParams) params).topMargin = containerMargin;
                        innerRecyclerView.setBackgroundResource(R.drawable.card_group_inner_bg);
                    }
                    innerRecyclerView.setLayoutParams(params);
                }

                // Keeps the inner list out of nested scrolling with the outer grid.
                innerRecyclerView.setNestedScrollingEnabled(false);
                innerRecyclerView.setLayoutManager(layoutManager);

                // The inner adapter gets the outer hover grid and the type along with the computed
                // sizes.
                CardListAdapter adapter = new CardListAdapter(widthComplex, itemDimension, recyclerView, type);
                innerRecyclerView.setAdapter(adapter);
                // Spacing inside each card. Type 3 spaces columns by the tiny margin, every other
                // type by the big one, and rows always use the big margin.
                innerRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                    private final int horizontalSpacing;
                    private final int verticalSpacing;

                    {
                        horizontalSpacing = type == 3 ? bottomMargin : containerMargin;
                        verticalSpacing = containerMargin;
                    }

                    @Override
                    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                        Resources resources = view.getResources();
                        int position = SpaceItemDecoration.getChildPosition(view, parent);
                        if (resources == null || position < 0) {
                            return;
                        }

                        int cardType = getType(CardViewHolder.this);
                        // Two columns: even positions get half the spacing on the right, odd
                        // positions half on the left. With 40 that is 20 + 20, a 40 px gap.
                        if (cardType == 1) {
                            outRect.top = verticalSpacing;
                            if (position % 2 == 0) {
                                outRect.right = verticalSpacing / 2;
                            } else {
                                outRect.left = verticalSpacing / 2;
                            }
                        } else if (cardType == 2) {
                            // The list has no space above position 0, half a big margin above
                            // position 1 and half below the last item. A single item is both first
                            // and last, so it gets only the bottom space.
                            int total = SpaceItemDecoration.getItemCount(parent);
                            if (position == 1) {
                                outRect.top = containerMargin / 2;
                            }
                            if (position == total - 1) {
                                outRect.bottom = containerMargin / 2;
                            }
                        } else if (cardType == 3) {
                            outRect.top = verticalSpacing;
                            // Each column is pushed right by 0, 1/4, 1/2 and 3/4 of the spacing.
                            // With 8 that is 0, 2, 4 and 8/4*3 = 6.
                            int index = position % 4;
                            if (index == 1) {
                                outRect.left = horizontalSpacing / 4;
                            } else if (index == 2) {
                                outRect.left = horizontalSpacing / 2;
                            } else if (index == 3) {
                                outRect.left = horizontalSpacing / 4 * 3;
                            }
                        }
                    }
                });

                // Only type 2 gets rounded corners and has its item height worked out from the
                // list height and the big margin.
                if (type == 2) {
                    ViewHelper.setDefaultCorner(innerRecyclerView, resources);
                    adapter.computeItemHeight(heightComplex, containerMargin);
                }
            }
        }

        /**
         * Ignores null and the object already shown. A new object sets the title and passes the
         * group to the inner adapter with this holder's module name.
         */
        public void bindData(CardGroupData data) {
            if (data == null || data == cardData) {
                return;
            }

            cardData = data;
            if (titleView != null) {
                titleView.setText(data.getName());
            }

            if (innerRecyclerView != null) {
                RecyclerView.Adapter adapter = innerRecyclerView.getAdapter();
                if (adapter instanceof CardListAdapter) {
                    ((CardListAdapter) adapter).setCardGroup(data, getModuleName());
                }
            }
        }

        /**
         * Label sent with the group to the inner adapter. Any type other than 1 to 3 gets the
         * plain screen name.
         */
        public String getModuleName() {
            if (type == 1) {
                return "发现-重磅更新";
            }
            if (type == 2) {
                return "发现-抢先体验";
            }
            if (type == 3) {
                return "发现-精选预约";
            }
            return "发现";
        }

        /**
         * Static accessor used by the inner decoration, which reads the holder's type at layout
         * time.
         */
        private static int getType(CardViewHolder holder) {
            return holder.type;
        }
    }
}
