/*
 * Shows the whole filter panel as a single vlayout item, with radio groups for maker, category,
 * stuff and sort, each with a fold button. setFilters stores the lists and marks a rebuild; the
 * next bind builds every option through addOption, which picks the checked buttons from the
 * selected type, the sort and the view model. When the user checks a button, the selection of all
 * four groups is reported to FilterSelectListener and analytics events are sent.
 * dispatchFilterSelection works the other way, turning ids into names and writing them to the view
 * model.
 */
package com.obbedex.store.appList;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.google.common.collect.ImmutableMap;
import com.obbedex.store.R;
import com.obbedex.store.appList.view.FoldButton;
import com.obbedex.store.data.Category;
import com.obbedex.store.data.Filters;
import com.obbedex.store.data.Maker;
import com.obbedex.store.data.Sort;
import com.obbedex.store.data.Stuff;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.List;

import app.install.track.InstallTracker;
import app.install.track.SensorTrackHelper;

public class FilterAdapter  extends DelegateAdapter.Adapter{
    /**
     * Receives every group's current selection at once, as ids and button labels; the sort is
     * passed as the Sort's own id, not the button id.
     */
    interface FilterSelectListener {
        void onFilterSelected(int makerId, String makerName, int categoryId, String categoryName,
                              int stuffId, String stuffName, String sortKey, String sortName);
    }

    Filters filters;
    String allLabel;
    String appType;
    /**
     * Same model the fragment created. addOption syncs each button with it, so it must be non-null
     * before any bind.
     */
    AppFilterViewModel viewModel;
    FilterSelectListener selectListener;
    /**
     * Set by setFilters and cleared after one bind, so rebinds while scrolling do not rebuild the
     * groups and wipe the user's checks.
     */
    boolean needsBind = true;

    public FilterAdapter(String type, AppFilterViewModel viewModel) {
        appType = type;
        this.viewModel = viewModel;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return new com.alibaba.android.vlayout.layout.SingleLayoutHelper();
    }

    /**
     * Holds the four radio groups and their fold buttons. It rebuilds them from the adapter's
     * filters and acts as the check listener for all four groups.
     */
    public class FilterViewHolder extends RecyclerView.ViewHolder implements RadioGroup.OnCheckedChangeListener {
        final int regularKind = 1;
        final int sortKind = 2;

        LayoutInflater inflater;

        TextView makerTitle;
        FlexRadioGroup makerGroup;
        FlexRadioGroup categoryGroup;

        TextView stuffTitle;
        FlexRadioGroup stuffGroup;
        FlexRadioGroup sortGroup;

        FoldButton makerFoldButton;
        FoldButton categoryFoldButton;
        FoldButton stuffFoldButton;
        FoldButton sortFoldButton;

        /**
         * Left margin given to every option button, read once per holder.
         */
        int groupMargin;

        FilterViewHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.item_filter_view, parent, false));
            this.inflater = inflater;
            makerTitle = itemView.findViewById(R.id.maker_title);
            makerGroup = itemView.findViewById(R.id.maker_checkbox);
            categoryGroup = itemView.findViewById(R.id.category_checkbox);
            stuffTitle = itemView.findViewById(R.id.stuff_title);
            stuffGroup = itemView.findViewById(R.id.stuff_checkbox);
            sortGroup = itemView.findViewById(R.id.sort_checkbox);
            makerFoldButton = itemView.findViewById(R.id.maker_fold_button);

            categoryFoldButton = itemView.findViewById(R.id.category_fold_button);
            stuffFoldButton = itemView.findViewById(R.id.stuff_fold_button);
            sortFoldButton = itemView.findViewById(R.id.sort_fold_button);

            groupMargin = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.filter_margin);

            // 根据application的类型来隐藏部分消息
            if ("app".equals(appType)) {
                makerTitle.setVisibility(View.GONE);
                makerGroup.setVisibility(View.GONE);
                stuffTitle.setVisibility(View.GONE);
                stuffGroup.setVisibility(View.GONE);
            } else if ("os_game".equals(appType)) {
                // The os_game type hides the same maker and stuff rows as app; other types keep
                // all rows.
                stuffTitle.setVisibility(View.GONE);
                stuffGroup.setVisibility(View.GONE);
                makerTitle.setVisibility(View.GONE);
                makerGroup.setVisibility(View.GONE);
            }
        }

        /**
         * Called by the group to report whether its options need a fold button; INVISIBLE keeps
         * the button's space in the layout. Status 1 is set when folded and 2 otherwise, the same
         * pairing toggleFold uses. The listener is then cleared, so later reports are ignored
         * until bindFilters sets it again. The three handlers below work the same way for their
         * own groups.
         */
        private void onMakerFoldChanged(boolean show, int selectPosition, int childWidth, boolean folded) {
            makerFoldButton.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
            makerFoldButton.setFoldButtonStatus(folded ? 1 : 2);
            makerGroup.setMListener(null);
        }

        private void onCategoryFoldChanged(boolean show, int selectPosition, int childWidth, boolean folded) {
            categoryFoldButton.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
            categoryFoldButton.setFoldButtonStatus(folded ? 1 : 2);
            categoryGroup.setMListener(null);
        }

        private void onStuffFoldChanged(boolean show, int selectPosition, int childWidth, boolean folded) {
            stuffFoldButton.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
            stuffFoldButton.setFoldButtonStatus(folded ? 1 : 2);
            stuffGroup.setMListener(null);
        }

        private void onSortFoldChanged(boolean show, int selectPosition, int childWidth, boolean folded) {
            sortFoldButton.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
            sortFoldButton.setFoldButtonStatus(folded ? 1 : 2);
            sortGroup.setMListener(null);
        }

        /**
         * Each fold click toggles only its own group, then reports the click to the auto-track
         * helper.
         */
        private void onMakerFoldClick(View view) {
            toggleFold(makerFoldButton, makerGroup);
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }

        private void onCategoryFoldClick(View view) {
            toggleFold(categoryFoldButton, categoryGroup);
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }

        private void onStuffFoldClick(View view) {
            toggleFold(stuffFoldButton, stuffGroup);
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }

        private void onSortFoldClick(View view) {
            toggleFold(sortFoldButton, sortGroup);
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }

        /**
         * Status 2 goes with updateHeight(false) and status 1 with updateHeight(true). A button
         * that is neither opened nor closed is left as it is.
         */
        private void toggleFold(FoldButton foldButton, FlexRadioGroup group) {
            if (foldButton.isOpened()) {
                foldButton.setFoldButtonStatus(2);
                group.updateHeight(false);
            } else if (foldButton.isClosed()) {
                foldButton.setFoldButtonStatus(1);
                group.updateHeight(true);
            }
        }

        /**
         * Inflates one option into the group and decides whether it starts checked; every branch
         * gives the same left margin. If the group's mode matches the selected type, the first
         * option and the one whose id equals selectedTypeLabelId are checked. Otherwise the first
         * option is checked, plus a sort option matching filters.sortType. Requires non-null
         * filters and viewModel.
         */
        RadioButton addOption(FlexRadioGroup group, int id, String label, int kind, Object data) {
            RadioButton button = (RadioButton) inflater.inflate(R.layout.item_filter_checkbox, group, false);

            // 已经选择： 选中指定类型
            if (group.matchesMode(filters.getSelectedType())) {
                if (group.getChildCount() > 0) {
                    ((LinearLayout.LayoutParams) button.getLayoutParams()).leftMargin = groupMargin;
                    if (id == filters.selectedTypeLabelId) {
                        button.setChecked(true);
                    }
                } else {
                    ((LinearLayout.LayoutParams) button.getLayoutParams()).leftMargin = groupMargin;
                    button.setChecked(true);
                }
            }
            // 没有选择： 首项默认选中
            else {
                if (group.getChildCount() > 0) {
                    ((LinearLayout.LayoutParams) button.getLayoutParams()).leftMargin = groupMargin;
                    // Sort buttons use the hash of the sort id as their view id. With sortType
                    // "hot", for example, the button built from the Sort whose id is "hot" has the
                    // same hash and starts checked.
                    if (kind == sortKind && id == filters.sortType.hashCode()) {
                        button.setChecked(true);
                    }
                } else {
                    ((LinearLayout.LayoutParams) button.getLayoutParams()).leftMargin = groupMargin;
                    button.setChecked(true);
                }
            }

            // The id is what onCheckedChanged looks up, and the tag keeps the data object for
            // names and analytics.
            button.setId(id);
            button.setText(label);
            button.setTag(data);

            // Runs after the default checks and before the button joins the group, so the model's
            // sync comes last.
            viewModel.syncButtonChecked(button);

            group.addView(button);
            return button;
        }

        /**
         * 绑定筛选信息
         */
        public void bindFilters() {
            // Needs filters; without them the old options stay untouched.
            if (filters == null) {
                return;
            }
            makerGroup.removeAllViews();
            categoryGroup.removeAllViews();
            stuffGroup.removeAllViews();
            sortGroup.removeAllViews();

            // Check listeners are detached while options are added, so the checks made during the
            // build report no selection; they are reattached at the end.
            makerGroup.setOnCheckedChangeListener(null);
            categoryGroup.setOnCheckedChangeListener(null);
            stuffGroup.setOnCheckedChangeListener(null);
            sortGroup.setOnCheckedChangeListener(null);

            // Set again on every bind, because each fold callback clears its own listener after
            // one report.
            makerGroup.setMListener(this::onMakerFoldChanged);
            categoryGroup.setMListener(this::onCategoryFoldChanged);
            stuffGroup.setMListener(this::onStuffFoldChanged);
            sortGroup.setMListener(this::onSortFoldChanged);

            makerFoldButton.setOnClickListener(this::onMakerFoldClick);
            categoryFoldButton.setOnClickListener(this::onCategoryFoldClick);
            stuffFoldButton.setOnClickListener(this::onStuffFoldClick);
            sortFoldButton.setOnClickListener(this::onSortFoldClick);

            // 添加默认选项： 全部
            addOption(makerGroup, 0, allLabel, regularKind, null);
            // Each "All" option, with id 0 and no tag, is added before the real options so it is
            // child 0 of its group and takes the default check. The sort group has no such option.
            addOption(categoryGroup, 0, allLabel, regularKind, null);
            addOption(stuffGroup, 0, allLabel, regularKind, null);

            // 添加可选项
            if (filters.getMakers() != null) {
                for (Maker maker : (List<Maker>) filters.getMakers()) {
                    addOption(makerGroup, maker.getTagId(), maker.getName(), regularKind, maker);
                }
            }
            if (filters.getCategories() != null) {
                for (Category category : (List<Category>) filters.getCategories()) {
                    addOption(categoryGroup, category.getTagId(), category.getName(), regularKind, category);
                }
            }
            if (filters.getStuffs() != null) {
                for (Stuff stuff : (List<Stuff>) filters.getStuffs()) {
                    addOption(stuffGroup, stuff.getTagId(), stuff.getName(), regularKind, stuff);
                }
            }
            if (filters.getSorts() != null) {
                for (Sort sort: (List<Sort>) filters.getSorts()) {
                    // Sort ids are strings, so their hash stands in as the integer view id.
                    addOption(sortGroup, sort.getId().hashCode(), sort.getName(), sortKind, sort );
                }
            }

            // Special categories go into the same category group, after the regular ones.
            if (filters.getSpecialCategories() != null) {
                for (Category category : (List<Category>) filters.getSpecialCategories()) {
                    addOption(categoryGroup, category.getTagId(), category.getName(), regularKind, category);
                }
            }
            makerGroup.setOnCheckedChangeListener(this);
            categoryGroup.setOnCheckedChangeListener(this);
            stuffGroup.setOnCheckedChangeListener(this);
            sortGroup.setOnCheckedChangeListener(this);
        }

        /**
         * Runs for a change in any group and rebuilds the full selection from all four groups, not
         * just the changed one. A group with nothing checked gives id -1, so findViewById finds
         * nothing and the name stays empty.
         */
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // 通知筛选器过滤
            if (selectListener != null) {
                int makerId = makerGroup.getCheckedRadioButtonId();
                String makerName = "";
                View makerView = makerGroup.findViewById(makerId);
                if (makerView instanceof TextView) {
                    CharSequence text = ((TextView) makerView).getText();
                    if (text != null) {
                        makerName = text.toString();
                    }
                }

                int categoryId = categoryGroup.getCheckedRadioButtonId();
                String categoryName = "";
                View categoryView = categoryGroup.findViewById(categoryId);
                if (categoryView instanceof TextView) {
                    CharSequence text = ((TextView) categoryView).getText();
                    if (text != null) {
                        categoryName = text.toString();
                    }
                }
                
                int stuffId = stuffGroup.getCheckedRadioButtonId();
                String stuffName = "";
                View stuffView = stuffGroup.findViewById(stuffId);
                if (stuffView instanceof TextView) {
                    CharSequence text = ((TextView) stuffView).getText();
                    if (text != null) {
                        stuffName = text.toString();
                    }
                }

                String sortKey = "";
                String sortName = "";
                // The sort key comes from the tag, because the button id is only a hash of it.
                View sortView = sortGroup.findViewById(sortGroup.getCheckedRadioButtonId());
                if (sortView != null) {
                    Object data = sortView.getTag();
                    if (data instanceof Sort) {
                        sortKey = ((Sort) data).getId();
                        sortName = ((Sort) data).getName();
                    }
                }

                selectListener.onFilterSelected(makerId, makerName, categoryId, categoryName, stuffId, stuffName, sortKey, sortName);
            }

            // 发送选中事件
            RadioButton btn = group.findViewById(checkedId);
            // The event kind comes from the button's tag, so an "All" option, whose tag is null,
            // sends neither the tag event nor the sort event.
            if (btn != null) {
                String label = "";
                String clickTypeName = null;
                Object data = btn.getTag();

                int kind = -1;
                if (data instanceof Maker) {
                    label = ((Maker) data).getName();
                    kind = regularKind;
                } else if (data instanceof Category) {
                    label = ((Category) data).getName();
                    kind = regularKind;
                } else if (data instanceof Stuff) {
                    label = ((Stuff) data).getName();
                    kind = regularKind;
                } else if (data instanceof Sort) {
                    label = ((Sort) data).getName();
                    kind = sortKind;
                }
                // 事件
                if (kind == regularKind) {
                    clickTypeName = "点击筛选标签";
                    InstallTracker.sendEvent(clickTypeName, ImmutableMap.of("标签名字", label, "应用类型", FilterAdapter.this.appType));
                    SensorTrackHelper.trackResourceClickWithProps(
                            SensorTrackHelper.buildPairPropJson("name", label, "app_type", FilterAdapter.this.appType),
                            "筛选标签"
                    );
                } else if (kind == sortKind) {
                    clickTypeName = "点击排序";
                    InstallTracker.sendEvent(clickTypeName, ImmutableMap.of("排序名字", label, "应用类型", FilterAdapter.this.appType));
                    SensorTrackHelper.trackResourceClickWithProps(
                            SensorTrackHelper.buildPairPropJson("name", label, "app_type", FilterAdapter.this.appType),
                            "排序"
                    );
                }
            }
            
            // The radio group auto-track call runs in every case, even when no event was sent
            // above.
            SensorsDataAutoTrackHelper.trackRadioGroup(group, checkedId ) ;
        }
    }

    @Override
    public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // allLabel is loaded once, when the first holder is created; until then it is null.
        if (allLabel == null || allLabel.isEmpty()) {
            Resources resource = parent.getResources();
            allLabel = resource.getString(R.string.all);
        }
        return new FilterViewHolder(LayoutInflater.from(parent.getContext()), parent);
    }

    /**
     * 设置筛选项目， 准备开始重新绑定
     */
    public void setFilters(Filters filters) {
        this.filters = filters;
        needsBind = true;
    }

    public void setSelectListener(FilterSelectListener listener) {
        selectListener = listener;
    }

    @Override
    public int getItemCount() {
        // The whole panel is a single item, matching the single layout helper.
        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FilterViewHolder) {
            // Rebuilds only after setFilters, so scrolling the panel back into view keeps its
            // current checks.
            if (needsBind) {
                ((FilterViewHolder) holder).bindFilters();
                needsBind = false;
            }
        }
    }

    /**
     * ViewModel 同步筛选状态并更新界面
     */
    public void dispatchFilterSelection(AppFilterViewModel viewModel, int makerId, int categoryId, int stuffId, String sortKey) {
        // Turns ids back into names using the current lists: id 0 gives allLabel, and an id that
        // is not found gives an empty name. It uses the viewModel passed in, not the field, and
        // does nothing without it or without filters. For example, makerId 0 and a stuffId missing
        // from the stuffs list give makerName allLabel and stuffName "".
        if (viewModel == null || filters == null) {
            return;
        }
        String makerName = "";
        if (makerId == 0) {
            makerName = allLabel;
        } else {
            List<Maker> makers = filters.getMakers();
            if (makers != null) {
                for (Maker item : makers) {
                    if (item.getTagId() == makerId) {
                        makerName = item.getName();
                        break;
                    }
                }
            }
        }

        String categoryName = "";
        if (categoryId == 0) {
            categoryName = allLabel;
        } else {
            List<Category> categories = filters.getCategories();
            if (categories != null) {
                for (Category item : categories) {
                    if (item.getTagId() == categoryId) {
                        categoryName = item.getName();
                        break;
                    }
                }
            }
            // The special list is searched after the regular one, so a match here replaces a name
            // already found there.
            List<Category> subCategories = filters.getSpecialCategories();
            if (subCategories != null) {
                for (Category item : subCategories) {
                    if (item.getTagId() == categoryId) {
                        categoryName = item.getName();
                        break;
                    }
                }
            }
        }
        
        String stuffName = "";
        if (stuffId == 0) {
            stuffName = allLabel;
        } else {
            List<Stuff> stuffs = filters.getStuffs();
            if (stuffs != null) {
                for (Stuff item : stuffs) {
                    if (item.getTagId() == stuffId) {
                        stuffName = item.getName();
                        break;
                    }
                }
            }
        }
        
        String sortName = "";
        List<Sort> sorts = filters.getSorts();
        if (sorts != null) {
            for (Sort item : sorts) {
                // sortKey must be non-null, since equals is called on it; an unmatched key leaves
                // sortName empty.
                if (sortKey.equals(item.getId())) {
                    sortName = item.getName();
                    break;
                }
            }
        }
        
        viewModel.setFilter(makerId, makerName, categoryId, categoryName, stuffId, stuffName, sortKey, sortName);
    }
}
