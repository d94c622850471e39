/*
 * Shows the apps in the download cache as a list with two sections: apps still in progress and
 * completed apps, each led by a header row. rebuildLists fills the flat displayList from the
 * presenter. The inner adapter reads only that list and tells header rows from app rows by two tag
 * strings. Each bound row registers a progress observer that redraws its button and moves the row
 * to the completed section when its status turns 8. Click handlers and onEvent also edit the lists
 * in place and send matching notify calls. Order matters: onCreateView builds the views, onStart
 * rebuilds the lists and sets a new adapter, and onResume picks between the list and the empty
 * view.
 */
package com.obbedex.store.appmanager.download;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbedex.store.AppUtils;
import com.obbedex.store.R;
import com.obbedex.store.appmanager.AppManagerContract;
import com.obbedex.store.log.FlurryLog;
import com.obbedex.store.services.Cache.DowloadObserver;
import com.obbedex.store.services.CacheService;
import com.obbedex.store.services.DownloadService;
import com.obbedex.store.services.bean.AppInfo;
import com.obbedex.store.utils.ImageLoaderWrapper;
import com.obbedex.store.utils.TimeUtil;
import com.obbedex.store.utils.Utils;
import com.obbedex.store.widget.Alerter;
import com.obbedex.store.widget.NumberProgressBar;
import com.obbedex.store.widget.RecyclerDividerDecoration;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * 下载管理界面
 */
public class DownLoadFragment extends Fragment implements AppManagerContract.View<AppInfo> {

    private String TAG = DownLoadFragment.class.getSimpleName();
    private DownloadPresenter presenter;

    private RecyclerView recyclerView;
    private View emptyView;

    /**
     * Header markers are stored in displayList alongside the app ids. An app id equal to one of
     * them would be read as a header.
     */
    private final String downloadingTag = "DOWNLOADING";
    private final String completeTag = "COMPLETE";

    /**
     * downloadingList and completeList hold the ids of each section. displayList is what the
     * adapter shows, headers included, and must stay in step with both.
     */
    private ArrayList<String> downloadingList = new ArrayList<>();
    private ArrayList<String> completeList = new ArrayList<>();
    private ArrayList<String> displayList = new ArrayList<>();

    public static DownLoadFragment newInstance() {
        DownLoadFragment fragment = new DownLoadFragment();
        fragment.setPresenter(new DownloadPresenter(fragment));
        return fragment;
    }

    /**
     * Example: downloading ids a and b with completed id c give [DOWNLOADING, a, b, COMPLETE, c].
     * An empty section gets no header, so here the downloading header, when present, is at index
     * 0.
     */
    private void rebuildLists() {
        downloadingList.clear();
        displayList.clear();
        completeList.clear();
        downloadingList.addAll(presenter.getDownloadingApps());
        completeList.addAll(presenter.getCompletedApps());
        if (downloadingList.size() > 0) {
            displayList.add(downloadingTag);
            displayList.addAll(downloadingList);
        }
        if (completeList.size() > 0) {
            displayList.add(completeTag);
            displayList.addAll(completeList);
        }
    }

    /**
     * Does nothing; the lists are rebuilt in onStart.
     */
    @Override
    public void reloadData() {
    }

    public DownLoadFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy. EventBus delivers posted AppInfo objects to
        // onEvent while registered.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onStart, so the lists already hold the rows rebuilt for this start.
        if (downloadingList.isEmpty() && completeList.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so layout parameters on the layout's root element are not
        // applied.
        View rootView = inflater.inflate(R.layout.fragment_download, null);
        if (rootView != null) {
            recyclerView = (RecyclerView) rootView.findViewById(R.id.download_recycler_view);
            emptyView = rootView.findViewById(R.id.empty_view);

            TextView emptyTextView = (TextView) emptyView.findViewById(R.id.state_text);
            // The shared empty-state layout gets the message specific to downloads.
            emptyTextView.setText(getContext().getString(R.string.empty_download));

            recyclerView.addItemDecoration(new RecyclerDividerDecoration(getContext()));
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Covers a fragment that the system rebuilt through the no-argument constructor, where
        // newInstance never set a presenter.
        if (presenter == null) {
            presenter = new DownloadPresenter(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // A fresh adapter on every start makes the list draw from the lists just rebuilt.
        rebuildLists();
        if (displayList != null) {
            recyclerView.setAdapter(new AppListAdapter(getContext()));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void setPresenter(AppManagerContract.Presenter presenter) {
        // Any presenter other than DownloadPresenter fails this cast with a ClassCastException.
        this.presenter = (DownloadPresenter) presenter;
    }

    /**
     * Removes a row from the downloading section when an event reports status 0 for it; other
     * statuses and completed rows are ignored. Example: in [DOWNLOADING, a, b, COMPLETE, c],
     * removing a at index 1 notifies a removal at 1, then a change to the 3 rows from index 1 to
     * the end of the new 4-row list.
     */
    public void onEvent(AppInfo entry) {
        String packageId = Utils.toHashString(entry.getPackageName());
        if (downloadingList.contains(packageId) && entry.getStatus() == 0) {
            downloadingList.remove(packageId);
            int removePos = displayList.indexOf(packageId);
            displayList.remove(packageId);
            recyclerView.getAdapter().notifyItemRemoved(removePos);
            recyclerView.getAdapter().notifyItemRangeChanged(removePos, displayList.size() - removePos);
        }
    }

    @SuppressWarnings("deprecation")
    public class AppListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private LayoutInflater inflater;

        private Context context;

        public AppListAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(android.view.ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            // The view types come from getItemViewType, which returns only 1 or 2.
            switch (viewType) {
                case 1:
                    View groupView = inflater.inflate(R.layout.listview_header_download, parent, false);
                    holder = new ListViewHeader(groupView);
                    break;
                case 2:
                    View view = inflater.inflate(R.layout.listview_item_download, parent, false);
                    holder = new ListViewItem(view);
                    break;
                default:
                    break;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof ListViewItem) {
                bindItem((ListViewItem) holder, position);
            } else if (holder instanceof ListViewHeader) {
                bindHeader((ListViewHeader) holder, position);
            }

        }

        private void bindHeader(ListViewHeader headerView, int position) {
            // Any tag other than completeTag gets the in-progress title.
            String titleTag = displayList.get(position);
            if (titleTag.equals(completeTag)) {
                headerView.titleView.setText(context.getString(R.string.done));
            } else {
                headerView.titleView.setText(context.getString(R.string.on_install));
            }

        }

        private void bindItem(final ListViewItem item, int position) {
            // Ids in displayList are Utils.toHashString values of package names, matching what the
            // presenter returns.
            String packageId = displayList.get(position);
            // The cache may no longer hold the app. The row is then dropped from displayList and
            // its section once the list has finished its layout, with the remaining count computed as in onEvent.
            final AppInfo entry = presenter.getAppInfo(packageId);
            if (entry == null) {
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        int position = displayList.indexOf(packageId);
                        if (position < 0) {
                            return; // an earlier bind of the row has dropped it already
                        }
                        displayList.remove(position);
                        downloadingList.remove(packageId);
                        completeList.remove(packageId);
                        notifyItemRemoved(position);
                        notifyItemRangeChanged(position, displayList.size() - position);
                    }
                });
            } else {
                String appName = entry.getName();
                Log.d(TAG, "onBindItemView: " + appName + ",status" + entry.getStatus());
                // The observer is bound before the button is drawn, and both use the entry just
                // read from the cache.
                bindProgressObserver(item, entry);
                updateButtonState(item, entry);
                item.nameView.setText(entry.getName());
                // The tag carries the row's id, so click handlers read the id the holder shows at
                // click time rather than the one from this bind.
                item.actionButton.setTag(packageId);
                item.actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View btnView) {
                        // The entry is looked up again at click time because the cache can drop it
                        // between bind and click. A missing entry removes the row, status 13 asks
                        // before retrying, and any other status goes to the presenter. The redraw
                        // that follows then shows any status the presenter changed.
                        String packageId = (String) item.actionButton.getTag();
                        int position = displayList.indexOf(packageId);
                        AppInfo entry = presenter.getAppInfo(packageId);
                        if (entry == null) {
                            displayList.remove(packageId);
                            downloadingList.remove(packageId);
                            if (downloadingList.size() < 2) {
                                downloadingList.remove(downloadingTag);
                            }
                            notifyItemRemoved(position);
                            notifyItemRangeChanged(position, displayList.size() - position);
                        } else if (entry.getStatus() == 13) {
                            showRetryDialog(item, entry);
                        } else {
                            presenter.handleAction(context, entry);
                            updateButtonState(item, entry);
                        }
                    }
                });
                item.deleteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View btnView) {
                        String packageId = (String) item.actionButton.getTag();
                        AppInfo entry = presenter.getAppInfo(packageId);
                        if (entry == null) {
                            item.actionButton.performClick(); // its click drops a row whose app left the cache
                            return;
                        }

                        // Asks for confirmation. The OK handler repeats the lookup because the
                        // entry can change while the dialog is open.
                        new Alerter(context)
                                .setAlertTitle(context.getString(R.string.dialog_delete_entry))
                                .setAlertMessage(context.getString(R.string.dialog_delete_msg, entry.getName()))
                                .setOkButton(context.getString(R.string.delete), new android.content.DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        String packageId = (String) item.actionButton.getTag();
                                        int position = displayList.indexOf(packageId);
                                        AppInfo entry = presenter.getAppInfo(packageId);
                                        if (entry == null) {
                                            item.actionButton.performClick();
                                            return;
                                        }
                                        // Statuses 6 to 8 are left alone, so a confirmed delete
                                        // does nothing for them. Any other status drops the row,
                                        // cancels the download and updates the empty view.
                                        int status = entry.getStatus();
                                        if (status < 6 || status > 8) {
                                            FlurryLog.logDownloadDelete(entry.getId());
                                            downloadingList.remove(packageId);
                                            displayList.remove(packageId);
                                            notifyItemRemoved(position);
                                            notifyItemRangeChanged(position, displayList.size() - position);
                                            presenter.cancelDownload(context, entry);
                                            // When the last downloading row goes, its header at
                                            // index 0 goes too.
                                            if (downloadingList.isEmpty()) {
                                                displayList.remove(downloadingTag);
                                                notifyItemRemoved(0);
                                                notifyItemRangeChanged(0, displayList.size() + 0);
                                            }
                                            if (downloadingList.isEmpty() && completeList.isEmpty()) {
                                                emptyView.setVisibility(View.VISIBLE);
                                                recyclerView.setVisibility(View.GONE);
                                            } else {
                                                emptyView.setVisibility(View.GONE);
                                                recyclerView.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    }

                                })
                                .setCancelButton(context.getString(R.string.cancel), new android.content.DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                })
                                .show();
                    }
                });

                // Uses the remote icon when the entry has one, otherwise the icon of the installed
                // package. With neither, the holder keeps whatever image it had.
                if (entry.getIcon() != null) {
                    ImageLoaderWrapper.loadImageWithSize(item.iconView, entry.getIcon(), R.dimen.appmanager_icon_size);
                } else {
                    Drawable drawable = AppUtils.getAppIcon(getActivity(), entry.getPackageName());
                    if (drawable != null) {
                        item.iconView.setImageDrawable(drawable);
                    }
                }

            }
        }

        private void showRetryDialog(final ListViewItem item, final AppInfo info) {
            // Cancels the failed download, then polls every 100 ms for up to 10 s until the cache
            // no longer finds the app before starting it again. The cancel button only closes the
            // dialog.
            new Alerter(getContext())
                    .setAlertMessage(getString(R.string.dialog_retry_msg))
                    .setOkButton(getString(R.string.dialog_retry_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            final long delayMs = 100L;
                            final long timeout = 10000L;
                            DownloadService.launchCancel(getContext(), info);
                            // wait until the cancelled task has left the cache, then download again
                            new TimeUtil.WaitFor(delayMs, timeout) {
                                @Override
                                public boolean isSatisfied() {
                                    String packageId = Utils.toHashString(info.getPackageName());
                                    return CacheService.getInstance().findApp(packageId) == null;
                                }

                                @Override
                                public void onSatisfied() {
                                    // Reset to status 1 and progress 0 before restarting, so the
                                    // rebound observer and the button start from a fresh download.
                                    info.setStatus(1);
                                    info.setProgress(0);
                                    bindProgressObserver(item, info);
                                    moveToCompleted(info);
                                    DownloadService.launchDownload(getContext(), info);
                                }
                            };
                        }
                    })
                    .setCancelButton(getString(R.string.wait_download), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).show();
        }

        /**
         * Registers a new observer on each bind. Because holders are reused, an observer can
         * outlive its row's binding; boundAppId lets it skip the button redraw then, while
         * moveToCompleted still runs for its own app.
         */
        private void bindProgressObserver(ListViewItem item, AppInfo entry) {
            DowloadObserver downloadObserver = new DowloadObserver(entry.getPackageName()) {
                @Override
                public void onProgressUpdate(AppInfo app) {
                    if (item.boundAppId.equals(app.getPackageName())) {
                        updateButtonState(item, app);
                    }
                    moveToCompleted(app);
                }
            };
            // boundAppId holds the raw package name, whereas displayList and the button tag hold
            // its hashed id.
            item.boundAppId = entry.getPackageName();
            item.progressBar.setOnProgressBarListener(downloadObserver);
            presenter.observeProgress(entry, downloadObserver);
        }

        /**
         * Acts only on status 8 and moves the app's row under the completed header. First
         * completion example: in [DOWNLOADING, a, b], when a completes, COMPLETE is appended and
         * notified as an insert at 3. a then moves to the end, giving [DOWNLOADING, b, COMPLETE,
         * a], notified as a move from 1 to 3.
         */
        private void moveToCompleted(AppInfo entry) {
            //视图变动
            if (entry.getStatus() == 8) {
                String packageId = Utils.toHashString(entry.getPackageName());
                downloadingList.remove(packageId);
                final int fromIndex = displayList.indexOf(packageId);
                if (completeList.isEmpty()) {
                    displayList.add(completeTag);
                    notifyItemInserted(displayList.indexOf(completeTag));//添加完成Tiltle
                    displayList.remove(packageId);
                    displayList.add(packageId);
                    notifyItemMoved(fromIndex, displayList.indexOf(packageId));
                    completeList.add(packageId);
                } else {
                    //在两个面板之间移动
                    int toIndex = displayList.indexOf(completeTag);
                    Log.d(TAG, "applyViewChanged:" + entry.getName() + " toIndex:" + toIndex + ", fromIndex:" + fromIndex);
                    if (toIndex > 0 && fromIndex < toIndex) {
                        displayList.remove(packageId);
                        displayList.add(toIndex, packageId);
                        notifyItemMoved(fromIndex, toIndex);
                    } else {
                        //防止移动位置错乱
                        notifyDataSetChanged();
                    }
                    completeList.add(packageId);
                }
                // Drops the header at index 0 once no downloading rows are left, since
                // rebuildLists puts that header first.
                if (downloadingList.isEmpty()) {
                    displayList.remove(downloadingTag);
                    notifyItemRemoved(0);
                    notifyItemRangeChanged(0, displayList.size() + 0);
                }
            }
        }

        /**
         * Maps the entry's status to the row's button label, background, text colour,
         * clickability, progress and delete view. Statuses 1, 6, 7 and 11 make the button
         * unclickable, and 2, 4, 5, 11, 12 and 13 show the delete view. Statuses not listed leave
         * the holder's views as they were.
         */
        private void updateButtonState(final ListViewItem item, final AppInfo entry) {
            switch (entry.getStatus()) {
                case 0:
                    item.deleteView.setVisibility(View.GONE);
                    item.actionButton.setClickable(true);
                    item.progressBar.setProgress(entry.getProgress());
                    item.actionButton.setText(context.getString(R.string.download));
                    item.actionButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.button_bg));
                    item.actionButton.setTextColor(context.getResources().getColor(R.color.white));
                    break;
                case 8:
                    item.actionButton.setClickable(true);
                    item.actionButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.button_installed_bg));
                    item.actionButton.setText(context.getString(R.string.installed));
                    item.deleteView.setVisibility(View.GONE);
                    // Completed, installing and failed states show a full bar whatever the entry's
                    // progress.
                    item.progressBar.setProgress(100);
                    item.actionButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.button_installed_bg));
                    item.actionButton.setTextColor(context.getResources().getColor(R.color.white));
                    break;
                case 6:
                case 7:
                    item.deleteView.setVisibility(View.GONE);
                    item.actionButton.setClickable(false);
                    item.progressBar.setProgress(100);
                    item.actionButton.setText(context.getString(R.string.installing));
                    item.actionButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.button_bg));
                    item.actionButton.setTextColor(context.getResources().getColor(R.color.white));
                    break;
                case 2:
                case 4:
                case 5:
                    item.deleteView.setVisibility(View.VISIBLE);
                    item.actionButton.setClickable(true);
                    item.progressBar.setProgress(entry.getProgress());
                    item.actionButton.setText(context.getString(R.string.single_waiting));
                    item.actionButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.button_bg));
                    item.actionButton.setTextColor(context.getResources().getColor(R.color.white));
                    break;
                case 3:
                    item.deleteView.setVisibility(View.GONE);
                    item.actionButton.setText(context.getString(R.string.pause));
                    item.actionButton.setClickable(true);
                    item.progressBar.setProgress(entry.getProgress());
                    item.actionButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.button_bg));
                    item.actionButton.setTextColor(context.getResources().getColor(R.color.white));
                    break;
                case 1:
                    item.deleteView.setVisibility(View.GONE);
                    item.actionButton.setClickable(false);
                    item.progressBar.setProgress(entry.getProgress());
                    item.actionButton.setText(context.getString(R.string.dwnloading));
                    item.actionButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.button_bg));
                    item.actionButton.setTextColor(context.getResources().getColor(R.color.white));
                    break;
                case 11:
                    item.deleteView.setVisibility(View.VISIBLE);
                    item.actionButton.setClickable(false);
                    item.progressBar.setProgress(entry.getProgress());
                    item.actionButton.setText(context.getString(R.string.waitfor_wifi));
                    item.actionButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.button_bg));
                    item.actionButton.setTextColor(context.getResources().getColor(R.color.white));
                    break;
                case 12:
                case 13:
                    item.actionButton.setClickable(true);
                    item.actionButton.setText(context.getString(R.string.failed));
                    item.deleteView.setVisibility(View.VISIBLE);
                    item.progressBar.setProgress(100);
                    item.actionButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.button_bg));
                    item.actionButton.setTextColor(context.getResources().getColor(R.color.white));
                    break;
                default:
                    break;
            }
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so a row's id changes whenever rows before it are added, removed
            // or moved.
            return position;
        }

        @Override
        public int getItemCount() {
            return displayList.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Both tag strings map to the header type; every other entry is an app row.
            String packageId = displayList.get(position);
            if (packageId.equals(completeTag) || packageId.equals(downloadingTag)) {
                return 1;
            } else {
                return 2;
            }
        }
    }

    /**
     * Holds the views of one app row. boundAppId is set by bindProgressObserver and stays null
     * until the first bind.
     */
    public static final class ListViewItem extends RecyclerView.ViewHolder {

        public TextView deleteView;
        public TextView actionButton;
        public TextView nameView;
        public ImageView iconView;
        public NumberProgressBar progressBar;
        public String boundAppId;

        public ListViewItem(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_download_listitem_name);
            actionButton = (TextView) itemView.findViewById(R.id.tv_download_listitem_action);
            iconView = (ImageView) itemView.findViewById(R.id.iv_download_listitem_icon);
            progressBar = (NumberProgressBar) itemView.findViewById(R.id.pb_download_listitem_progress);
            deleteView = (TextView) itemView.findViewById(R.id.tv_download_listitem_close);
        }
    }

    /**
     * Holder for a section header row; bindHeader sets its title from the tag at that position.
     */
    public static final class ListViewHeader extends RecyclerView.ViewHolder {

        public TextView titleView;

        public ListViewHeader(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_download_complete);
        }
    }

}
