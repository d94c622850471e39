/*
 * Builds the side navigation list and tracks which entry is selected. The constructor creates a
 * fixed list of three primary tabs, a separator and two secondary entries, and wraps it in
 * NavigationAdapter. selectedIndex is shared between the outer class and the adapter's click
 * handlers. A click stores the tapped row's list index, redraws the list so the highlight moves,
 * and reports that index to the OnTabChangeListener if one is set. The update entry also shows a
 * badge driven by CacheService counts and its size-change callbacks.
 */
package com.obbedex.store.navigation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obbedex.store.R;
import com.obbedex.store.services.Cache.OnCacheSizeChangedListener;
import com.obbedex.store.services.CacheService;

import java.util.ArrayList;

public class Navigation {

    private NavigationAdapter adapter;
    private OnTabChangeListener listener;
    /**
     * Index into the adapter's item list, not a NavigationItem id; 0 is the recommend tab. Both
     * click handlers and selectById write it.
     */
    private int selectedIndex = 0;
    private Context context;

    public Navigation(Context context) {
        this.context = context;
        buildItems(context);
    }

    /**
     * List order decides adapter indices: recommend 0, game 1, app 2, separator 3, update 4,
     * manage 5. The position field is set on each item, but getView highlights rows by list index.
     */
    private void buildItems(Context context) {
        ArrayList<NavigationItem> items = new ArrayList<>();

        NavigationItem itemTopRecommend = new NavigationItem();
        itemTopRecommend.title = context.getString(R.string.nav_recommend);
        itemTopRecommend.type = NavigationItem.ITEM;
        itemTopRecommend.position = 1;
        itemTopRecommend.id = NavigationItem.NAV_ITEM_RECOMMEND;
        items.add(itemTopRecommend);

        NavigationItem itemTopGame = new NavigationItem();
        itemTopGame.title = context.getString(R.string.nav_game_list);
        itemTopGame.type = NavigationItem.ITEM;
        itemTopGame.position = 2;
        itemTopGame.id = NavigationItem.NAV_ITEM_GAME_LIST;
        items.add(itemTopGame);

        NavigationItem itemTopApp = new NavigationItem();
        itemTopApp.title = context.getString(R.string.category_app_list);
        itemTopApp.type = NavigationItem.ITEM;
        itemTopApp.position = 3;
        itemTopApp.id = NavigationItem.NAV_ITEM_APP_LIST;
        items.add(itemTopApp);

        // The separator gets no title or id, so its id stays -1 and its title stays null.
        NavigationItem itemSeparator = new NavigationItem();
        itemSeparator.type = NavigationItem.SEPARATOR;
        itemSeparator.position = 1;
        items.add(itemSeparator);

        NavigationItem itemUpdate = new NavigationItem();
        itemUpdate.title = context.getString(R.string.app_update);
        itemUpdate.type = NavigationItem.SECOND;
        itemUpdate.position = 1;
        itemUpdate.id = NavigationItem.NAV_ITEM_UPDATE;
        items.add(itemUpdate);

        NavigationItem itemManage = new NavigationItem();
        itemManage.title = context.getString(R.string.app_manage);
        itemManage.type = NavigationItem.SECOND;
        itemManage.position = 2;
        itemManage.id = NavigationItem.NAV_ITEM_MANAGE;
        items.add(itemManage);

        adapter = new NavigationAdapter(context, items);
    }

    public NavigationAdapter getAdapter() {
        return adapter;
    }

    public void setListener(OnTabChangeListener listener) {
        this.listener = listener;
    }

    public NavigationItem getSelectedItem() {
        return (NavigationItem) adapter.getItem(selectedIndex);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Scans every item and keeps the last index whose id matches; an id that matches nothing
     * leaves the selection unchanged. The list is redrawn either way, and the tab listener is not
     * called. For example, selectById(NAV_ITEM_UPDATE) sets the index to 4.
     */
    public void selectById(int id) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (id == adapter.items.get(i).id) {
                selectedIndex = i;
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * One navigation row. type picks the row style: ITEM and SECOND rows are clickable tabs, and
     * SEPARATOR rows use the title layout and ignore clicks.
     */
    public static class NavigationItem {

        public static final int ITEM = 1;
        public static final int SECOND = 2;
        public static final int SEPARATOR = 3;

        public static final int NAV_ITEM_RECOMMEND = 1001; // 推荐
        public static final int NAV_ITEM_GAME_LIST = 1002; // 游戏
        public static final int NAV_ITEM_APP_LIST = 1003; // 应用
        public static final int NAV_ITEM_UPDATE = 1004; // 升级
        public static final int NAV_ITEM_MANAGE = 1005; // 管理

        public String title;
        public int type;
        public int position;
        /**
         * -1 marks rows without an id, such as the separator.
         */
        public int id = -1;
    }

    public interface OnTabChangeListener {
        /**
         * Receives the list index of the selected row, not its id; tapping the manage entry passes
         * 5.
         */
        void onTabChanged(int position);
    }

    /**
     * Inner class, so its handlers read and write the enclosing selectedIndex, listener and
     * context.
     */
    public class NavigationAdapter extends BaseAdapter {

        private ArrayList<NavigationItem> items;
        private LayoutInflater inflater;
        /**
         * Holder most recently bound to the update entry; the cache listener changes this holder's
         * badge.
         */
        private ViewHolder updateHolder;
        /**
         * Created on the first bind of the update entry and registered with CacheService once per
         * adapter.
         */
        private OnCacheSizeChangedListener sizeListener;

        public NavigationAdapter(Context context, ArrayList<NavigationItem> items) {
            this.inflater = LayoutInflater.from(context);
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Returns the row type, so ids repeat across rows; all three primary tabs report 1.
            return items.get(position).type;
        }

        @Override
        public int getViewTypeCount() {
            // Two layouts: type 0 for tab rows (ITEM and SECOND) and 1 for the separator, which
            // keeps recycled views from crossing layouts.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return items.get(position).type == NavigationItem.SEPARATOR ? 1 : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            NavigationItem item = items.get(position);
            ViewHolder holder;

            // A new view gets its holder from the row's own type. A recycled view reuses the
            // holder stored in its tag, which fits because getItemViewType keeps the layouts
            // apart.
            if (convertView == null) {
                holder = new ViewHolder();
                if (item.type == NavigationItem.ITEM || item.type == NavigationItem.SECOND) {
                    convertView = inflater.inflate(R.layout.navigation_item, null);
                    holder.title = (TextView) convertView.findViewById(R.id.navigation_item_title);
                    holder.badge = (TextView) convertView.findViewById(R.id.navigation_item_badge);
                    holder.icon = (TextView) convertView.findViewById(R.id.navigation_item_icon);
                    // Both ITEM and SECOND rows get holder type ITEM, so the binding branch below
                    // treats them as tabs.
                    holder.type = NavigationItem.ITEM;
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The row's position comes from the title's tag, which is rewritten on
                            // every bind, so a recycled row reports its current index.
                            ViewHolder holder = (ViewHolder) v.getTag();
                            selectedIndex = (int)holder.title.getTag();

                            notifyDataSetChanged();

                            if (listener != null) {
                                listener.onTabChanged(selectedIndex);
                            }
                        }
                    });
                } else {
                    convertView = inflater.inflate(R.layout.navigation_title, null);
                    holder.title = (TextView) convertView.findViewById(R.id.navigation_title);
                    // Separator holders are marked SECOND, so the binding branch skips tab styling
                    // and only disables clicks.
                    holder.type = NavigationItem.SECOND;
                }
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (holder.type == NavigationItem.ITEM) {
                if (item.id == NavigationItem.NAV_ITEM_UPDATE) {
                    // The badge shows when CacheService reports pending updates or a non-zero
                    // count. It is hidden with INVISIBLE, so the row keeps its layout.
                    if (CacheService.getInstance().getUpdateCount() > 0 ||
                            CacheService.getInstance().getCount() > 0) {
                        holder.badge.setVisibility(View.VISIBLE);
                    } else {
                        holder.badge.setVisibility(View.INVISIBLE);
                    }
                    // Points the listener at this holder before registering, so callbacks change
                    // the badge now on screen for the update row.
                    updateHolder = holder;
                    if (sizeListener == null) {
                        sizeListener = new OnCacheSizeChangedListener() {
                            @Override
                            public void onCacheSizeChanged(int appCount, int apkCount, int totalCount) {
                                // Applies the same visibility rule using appCount and apkCount
                                // from the callback.
                                if (appCount > 0 || apkCount > 0) {
                                    updateHolder.badge.setVisibility(View.VISIBLE);
                                } else {
                                    updateHolder.badge.setVisibility(View.INVISIBLE);
                                }
                            }
                        };
                        CacheService.getInstance().addSizeListener(sizeListener);
                    }
                }

                holder.title.setClickable(true);
                holder.title.setText(item.title);
                // Stores the list position for both click handlers to read back.
                holder.title.setTag(position);
                // The selected row gets the selected icon and app-color text; all other rows get
                // the normal icon and white text.
                if (selectedIndex == position) {
                    setTabBackground(item.id, true, holder.icon);
                    holder.title.setTextColor(context.getResources().getColor(R.color.app_color));
                } else {
                    setTabBackground(item.id, false, holder.icon);
                    holder.title.setTextColor(context.getResources().getColor(R.color.white));
                }

                // The title has its own listener, so taps on the text and taps on the rest of the
                // row both select this index.
                holder.title.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedIndex = (int)v.getTag();

                        notifyDataSetChanged();

                        if (listener != null) {
                            listener.onTabChanged(selectedIndex);
                        }
                    }
                });

            } else {
                holder.title.setClickable(false);
            }


            return convertView;
        }

        public void setTabBackground(int id, boolean selected, TextView title) {
            // Default used for any id not listed, including -1.
            int resId = R.drawable.nav_recommend_normal;
            switch (id) {
                case NavigationItem.NAV_ITEM_RECOMMEND:
                    resId = selected ? R.drawable.nav_recommend_selected : R.drawable.nav_recommend_normal;
                    break;
                case NavigationItem.NAV_ITEM_GAME_LIST:
                    resId = selected ? R.drawable.nav_game_selected : R.drawable.nav_game_normal;
                    break;
                case NavigationItem.NAV_ITEM_APP_LIST:
                    resId = selected ? R.drawable.nav_app_selected : R.drawable.nav_app_normal;
                    break;
                case NavigationItem.NAV_ITEM_UPDATE:
                    resId = selected ? R.drawable.nav_upload_selected : R.drawable.nav_upload_normal;
                    break;
                case NavigationItem.NAV_ITEM_MANAGE:
                    resId = selected ? R.drawable.nav_manage_selected : R.drawable.nav_manage_normal;
                    break;
            }

            // use Drawable setBackgroundDrawable will clear space
            int left = title.getPaddingLeft();
            int top = title.getPaddingTop();
            int right = title.getPaddingRight();
            int bottom = title.getPaddingBottom();
            // The padding read above is restored right after this call, so icons keep their
            // spacing whichever drawable is set.
            title.setBackgroundDrawable(context.getResources().getDrawable(resId));
            title.setPadding(left, top, right, bottom);
        }

    }

    /**
     * Per-row cache of the views found in the inflated layout; type decides how the row is bound.
     * icon and badge stay null for separator rows.
     */
    public final class ViewHolder {
        public TextView title;
        public TextView icon;
        public TextView badge;
        public int type = NavigationItem.ITEM;
    }

}
