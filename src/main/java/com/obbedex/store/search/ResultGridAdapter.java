/*
 * Binds a list of ResultItem objects to grid cells that show an icon, a title, an optional badge
 * and one action button whose label, colours and clickability follow the item's integer status.
 * SearchFragment passes in the list with setResults and later pushes status changes through
 * updateItemStatus, which changes the shared items in place and asks for a rebind. getView and
 * updateButton then redraw each cell from item.status and item.progress. Button taps also change
 * the status locally before firing the item's onDownload or onPause callback. For status 13, a
 * confirmation dialog cancels the cached download, waits until its cache entry is gone, then
 * restarts the download.
 */
package com.obbedex.store.search;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbedex.store.AppUtils;
import com.obbedex.store.services.CacheService;
import com.obbedex.store.services.DownloadService;
import com.obbedex.store.services.bean.AppInfo;
import com.obbedex.store.utils.ImageLoaderWrapper;
import com.obbedex.store.utils.TimeUtil;
import com.obbedex.store.utils.UiUtil;
import com.obbedex.store.utils.Utils;
import com.obbedex.store.widget.Alerter;
import com.obbedex.store.widget.NumberProgressBar;
import com.obbedex.store.widget.searchbar.R;

import java.util.ArrayList;

public class ResultGridAdapter extends BaseAdapter {

    /**
     * Used for strings, colours, drawables, launching apps and building the confirmation dialog,
     * so it must stay valid while the grid is shown.
     */
    private Context context;
    /**
     * The adapter keeps the caller's list reference, so changes made to items elsewhere show up on
     * the next rebind. It stays null until setResults is called.
     */
    private ArrayList<ResultItem> results;


    public ResultGridAdapter(Context context) {
        this.context = context;
    }

    /**
     * Returns this so it can be chained onto the constructor, as SearchFragment does when it
     * builds a new adapter for each search.
     */
    public ResultGridAdapter setResults(ArrayList<ResultItem> results) {
        this.results = results;
        return this;
    }

    public ArrayList<ResultItem> getResults() {
        return results;
    }

    /**
     * Scans linearly for the first item whose packageName equals pkgName, overwrites its status
     * and progress, and requests one rebind. If no item matches, nothing changes and no redraw
     * happens. The results list must already be set, or the loop fails.
     */
    public void updateItemStatus(String pkgName, int status, int progress) {
        for (ResultItem resultItem : results) {
            if (resultItem.packageName.equals(pkgName)) {
                resultItem.status = status;
                resultItem.progress = progress;
                notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public int getCount() {
        // Throws if setResults was never called, so the list must be set before the adapter is
        // attached to a grid.
        return results.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        ViewHolder holder;
        int badgeResId = 0;

        // A recycled view is reused only when it carries a ViewHolder tag. A view without a tag is
        // replaced by a freshly inflated cell.
        if (convertView == null || convertView.getTag() == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_result, parent, false);
            holder = new ViewHolder();
            holder.layout = convertView.findViewById(R.id.result_layout);
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.badge = (ImageView) convertView.findViewById(R.id.result_badge);
            holder.overlay = convertView.findViewById(R.id.result_overlay);
            // The title view is looked up with the appcompat library's text id, not an id from
            // this module's R.
            holder.title = (TextView) convertView.findViewById(android.support.v7.appcompat.R.id.text);
            holder.actionButton = (Button) convertView.findViewById(R.id.search_item_action);
            holder.progressBar = (NumberProgressBar) convertView.findViewById(R.id.result_progress);
            convertView.setTag(holder);
        }
        // Both the new and the reused path read the holder back from the tag, so everything after
        // this point works the same either way.
        holder = (ViewHolder) convertView.getTag();
        final ResultItem item = results.get(position);
        holder.title.setText(item.title);
        // A final copy is needed so the anonymous listener can capture the holder.
        final ViewHolder boundHolder = holder;
        // The listener is set again on every bind so a recycled button acts on the item now in
        // this position. Taps mutate the captured ResultItem directly.
        holder.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Status 8 is the state whose button reads "open" in updateButton, so a tap
                // launches the installed package.
                if (item.status == 8) {
                    AppUtils.launchAppByPackage(context, item.packageName);
                } else if (item.status == 0 ||
                        item.status == 4 ||
                        item.status == 9) {
                    // The status is set to 1 and the button redrawn before the callback runs.
                    // Status 1 makes the button unclickable and matches no branch here, so
                    // repeated taps do nothing until a new status arrives through
                    // updateItemStatus.
                    item.status = 1;
                    updateButton(boundHolder, item.status, 0);
                    item.onDownload.perform();
                } else if (item.status == 12) {
                    // A tap on the failed label for status 12 switches to the processing state
                    // (6), which is not clickable, before invoking the pause callback.
                    item.status = 6;
                    updateButton(boundHolder, item.status, 0);
                    item.onPause.perform();
                } else if (item.status == 13) {
                    // Status 13 also shows the failed label, but it asks for confirmation before
                    // restarting.
                    showConfirmDialog(boundHolder, item);
                }
            }
        });

        // Tapping anywhere on the overlay opens the detail view through the item's onDetail
        // callback.
        holder.overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                item.onDetail.perform();
            }
        });
        UiUtil.attachPressAnimation(holder.overlay);

        // Always redrawn from the stored values, because a recycled cell still shows whatever the
        // previous item's status drew.
        updateButton(holder, item.status, item.progress);
        ImageLoaderWrapper.loadImageWithSize(holder.icon, results.get(position).iconUrl, R.dimen.applist_item_logo_size);
        // badgeType values 1 to 4 map to badge drawables. Any other value leaves badgeResId at 0,
        // so the badge is hidden below.
        switch (item.badgeType) {
            case 1:
                badgeResId = R.drawable.ic_search_badge_1;
                break;
            case 2:
                badgeResId = R.drawable.ic_search_badge_2;
                break;
            case 3:
                badgeResId = R.drawable.ic_search_badge_3;
                break;
            case 4:
                badgeResId = R.drawable.ic_search_badge_4;
                break;
        }

        if (badgeResId != 0) {
            holder.badge.setVisibility(View.VISIBLE);
            holder.badge.setImageResource(badgeResId);
        }
        else {
            // Hiding must be explicit because a recycled cell may still display the previous
            // item's badge.
            holder.badge.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Only the OK button acts. It cancels the cached download for the item and, once the cache no
     * longer holds it, marks the item as downloading and runs onDownload again.
     */
    private void showConfirmDialog(final ViewHolder holder, final ResultItem item) {
        new Alerter(context).setAlertMessage(
                context.getString(R.string.wifi_prompt))
                .setOkButton(
                        context.getString(R.string.continue_download),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The cache is keyed by a hash of the package name, the same key
                                // SearchPresenter.getAppInfo uses.
                                final String hash = Utils.toHashString(item.packageName);

                                AppInfo data = CacheService.getInstance().findApp(hash);
                                DownloadService.launchCancel(context, data);

                                // Start the download again once the old entry has left the cache
                                new TimeUtil.WaitFor(100, 10000) {
                                    @Override
                                    public boolean isSatisfied() {
                                        // The entry is looked up fresh on every check rather than
                                        // reusing the lookup made before the cancel, so the wait
                                        // ends only when the old entry is truly gone.
                                        AppInfo data = CacheService.getInstance().findApp(hash);
                                        return data == null;
                                    }

                                    @Override
                                    public void onSatisfied() {
                                        // The redraw goes through notifyDataSetChanged instead of
                                        // the captured holder, since that cell may by now be bound
                                        // to a different row.
                                        item.status = 1;
                                        notifyDataSetChanged();
                                        item.onDownload.perform();
                                    }
                                };
                            }
                        })
                .setCancelButton(
                        context.getString(R.string.wait_download),
                        new DialogInterface.OnClickListener() {
                            // The cancel button leaves status 13 unchanged, so the button keeps
                            // its failed label and the dialog can be opened again.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }
                )
                .show();
    }

    /**
     * Caches the view lookups for one cell. It is stored as the cell's tag and reused whenever the
     * cell is recycled.
     */
    private static class ViewHolder {
        public View layout;
        public ImageView icon;
        public View overlay;
        public Button actionButton;
        public NumberProgressBar progressBar;
        public TextView title;
        public ImageView badge;
    }

    /**
     * Maps a status to the button's visibility, text, colours and clickability. Every listed case
     * also sets the progress bar, because the cell may last have shown status 3. For example,
     * status 3 with progress 45 hides the button and shows the bar at 45. Statuses with no case,
     * such as 10, leave the cell as it was last drawn.
     */
    private void updateButton(ViewHolder holder, int status, int progress) {
        switch (status) {
            case 0:
                holder.actionButton.setVisibility(View.VISIBLE);
                holder.actionButton.setClickable(true);
                holder.progressBar.setVisibility(View.GONE);
                holder.actionButton.setText(context.getString(R.string.download));
                holder.actionButton.setTextColor(getResources().getColor(R.color.color_install_ok));
                holder.actionButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_app_status_install_ok));
                break;
            case 1:
                holder.actionButton.setVisibility(View.VISIBLE);
                // The downloading state is shown but not clickable. In onClick, status 1 also
                // matches no branch.
                holder.actionButton.setClickable(false);
                holder.actionButton.setText(context.getString(R.string.dwnloading));
                holder.progressBar.setVisibility(View.GONE);
                holder.actionButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_app_status_installing));
                holder.actionButton.setTextColor(getResources().getColor(R.color.color_installing));
                break;
            case 2:
            case 4:
            case 5:
                holder.progressBar.setVisibility(View.GONE);
                holder.actionButton.setVisibility(View.VISIBLE);
                holder.actionButton.setClickable(true);
                holder.actionButton.setText(context.getString(R.string.install));
                holder.actionButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_app_status_installing));
                holder.actionButton.setTextColor(getResources().getColor(R.color.color_installing));
                break;
            case 3:
                // Status 3 replaces the button with the numeric progress bar and is the only case
                // that uses the progress argument.
                holder.actionButton.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.progressBar.setProgress(progress);
                break;
            case 6:
            case 7:
                holder.actionButton.setVisibility(View.VISIBLE);
                holder.actionButton.setClickable(false);
                // Statuses 6 and 7 share the non-clickable processing label. The pause branch in
                // onClick sets 6.
                holder.actionButton.setText(context.getString(R.string.app_status_processing));
                holder.progressBar.setVisibility(View.GONE);
                holder.actionButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_app_status_installing));
                holder.actionButton.setTextColor(getResources().getColor(R.color.color_installing));
                break;
            case 8:
                holder.progressBar.setVisibility(View.GONE);
                holder.actionButton.setVisibility(View.VISIBLE);
                holder.actionButton.setClickable(true);
                holder.actionButton.setText(context.getString(R.string.open));
                holder.actionButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_app_status_open));
                holder.actionButton.setTextColor(getResources().getColor(R.color.color_installing));
                break;
            case 9:
                holder.actionButton.setVisibility(View.VISIBLE);
                holder.actionButton.setText(context.getString(R.string.reinstall));
                holder.actionButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_app_status_installing));
                holder.actionButton.setTextColor(getResources().getColor(R.color.color_installing));
                holder.progressBar.setVisibility(View.GONE);
                break;
            case 11:
                holder.actionButton.setVisibility(View.VISIBLE);
                holder.actionButton.setClickable(false);
                holder.actionButton.setText(context.getString(R.string.app_status_preparing));
                holder.progressBar.setVisibility(View.GONE);
                holder.actionButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_app_status_installing));
                holder.actionButton.setTextColor(getResources().getColor(R.color.color_installing));
                break;
            case 12:
            // Statuses 12 and 13 both show the failed label. onClick separates them: 12 pauses
            // through onPause, while 13 opens the confirmation dialog.
            case 13:
                holder.progressBar.setVisibility(View.GONE);
                holder.actionButton.setVisibility(View.VISIBLE);
                holder.actionButton.setClickable(true);
                holder.actionButton.setText(context.getString(R.string.failed));
                holder.actionButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_app_status_installing));
                holder.actionButton.setTextColor(getResources().getColor(R.color.color_installing));
                break;
        }
    }

    /**
     * A shorthand for the context's resources, used for every colour and drawable above.
     */
    private Resources getResources() {
        return context.getResources();
    }
}
