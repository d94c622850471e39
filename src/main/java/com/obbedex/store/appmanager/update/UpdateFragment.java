/*
 * Shows a list of apps that the cache holds for update, with an action button and download
 * progress on each row, and keeps that list in step with the presenter. The adapter reads its rows
 * only from packageNames. syncUpdateList fills that list from presenter.getApps() and prunes it
 * against presenter.getUpdateApps(), and each bind fetches the row's AppInfo again through
 * presenter.getAppInfo. onResume asks the presenter to fetch update info, and the presenter calls
 * reloadData when that ends, which re-syncs and switches between the list and the empty view. Row
 * clicks pick a presenter call by the AppInfo status, and download observers repaint the row as
 * progress arrives.
 */
package com.obbedex.store.appmanager.update;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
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
import com.obbedex.store.services.bean.AppInfo;
import com.obbedex.store.utils.ImageLoaderWrapper;
import com.obbedex.store.utils.Logging;
import com.obbedex.store.utils.Utils;
import com.obbedex.store.widget.Alerter;
import com.obbedex.store.widget.NumberProgressBar;
import com.obbedex.store.widget.RecyclerDividerDecoration;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

public class UpdateFragment extends Fragment implements AppManagerContract.View<AppInfo> {
    private RecyclerView recyclerView;
    private View emptyView;
    /**
     * Row keys in display order, so an index here is the adapter position. onEvent and refreshItem
     * look entries up by Utils.toHashString of the package name, so entries are compared in that
     * form.
     */
    private ArrayList<String>  packageNames = new ArrayList<>();
    private UpdatePresenter presenter;
    private boolean needRefresh = false;

    /**
     * Builds the fragment with a presenter bound to it, and setPresenter stores that same
     * presenter again.
     */
    public static UpdateFragment createInstance() {
        UpdateFragment updateFragment = new UpdateFragment();
        updateFragment.presenter = new UpdatePresenter(updateFragment);
        updateFragment.setPresenter(updateFragment.presenter);
        return updateFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so onEvent receives posted AppInfo
        // objects for the fragment's whole lifetime, including while it is stopped.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Re-syncs each time the fragment starts, so cache changes made while it was stopped show
        // up.
        syncUpdateList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    // Called by EventBus when an AppInfo is posted
    public void onEvent(AppInfo info){
        // A status 8 event for an app not yet listed sets needRefresh, and nothing else happens
        // here.
        String hashName = Utils.toHashString(info.getPackageName());
        if(info.getStatus() == 8 && !packageNames.contains(hashName)) {
            needRefresh = true;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A fragment that the framework recreates through its no-argument constructor skips
        // createInstance, so the presenter is built here. onCreateView has already run by this
        // point, so the adapter exists for syncUpdateList.
        if(presenter == null) {
            presenter = new UpdatePresenter(this);
            syncUpdateList();
        }
    }

    /**
     * Works in two passes against two maps. First it appends names from getApps()
     * (CacheService.getUpdateApps) that are not yet listed, notifying an insert at the new last
     * index. Then it drops any listed name missing from getUpdateApps() (CacheService.getAppMap),
     * both here and in the cache. Example: list [a], getApps has a and b, getAppMap has only b.
     * Then b is appended at index 1, a is removed and cleared, and the list ends as [b].
     */
    private void syncUpdateList() {
        for (Map.Entry<String, AppInfo> app : presenter.getApps().entrySet()) {
            if(!packageNames.contains(app.getKey())) {
                packageNames.add(app.getKey());
                if (recyclerView != null && recyclerView.getAdapter() != null) {
                    recyclerView.getAdapter().notifyItemInserted(packageNames.size() - 1);
                }
            }
        }
        // remove the apps that are no longer in the update map
        ArrayList<String> updatedApps = new ArrayList<>();
        for (String packageName: packageNames){
            if(!presenter.getUpdateApps().containsKey(packageName)){
                updatedApps.add(packageName);
            }
        }

        for(String packageName: updatedApps){
            packageNames.remove(packageName);
            presenter.removeUpdateApp(packageName);
        }

        // One full refresh after any removal, since the remaining rows may have shifted position.
        if(updatedApps.size() != 0) recyclerView.getAdapter().notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_content_update, null);
        recyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);
        emptyView = v.findViewById(R.id.empty_view);
        TextView message = (TextView)emptyView.findViewById(R.id.empty_message);
        message.setText(getContext().getString(R.string.there_are_no_recently));

        // The adapter holds no list of its own; it reads packageNames and the presenter on every
        // bind.
        recyclerView.setAdapter(new AppListAdapter(getContext()));
        recyclerView.addItemDecoration(new RecyclerDividerDecoration(getContext()));
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This check uses the list as it stands now. fetchUpdateInfo later ends in reloadData,
        // which re-syncs and repeats the check.
        if(packageNames.isEmpty()){
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
        presenter.fetchUpdateInfo();
    }

    public void setPresenter(AppManagerContract.Presenter presenter) {
        // The cast requires an UpdatePresenter; any other Presenter implementation throws
        // ClassCastException here.
        this.presenter = (UpdatePresenter) presenter;
    }

    /**
     * The presenter calls this when fetchUpdateInfo completes and also when it fails.
     */
    @Override
    public void reloadData() {
        syncUpdateList();

        if(packageNames.isEmpty()){
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);

            // Full rebind so rows pick up statuses and icons that the fetch may have changed in
            // the cache.
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Looks up the installed package with no extra flags. It returns null, after printing the
     * stack trace, when the package is not installed, and bindItem then leaves date and version
     * unset.
     */
    private PackageInfo getPackageInfo(String packageName){
        PackageManager pm = getContext().getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo;
    }

    /**
     * Takes its rows from the enclosing fragment's packageNames and presenter. Every holder it
     * creates is a ListViewHolder, which the cast in onBindViewHolder relies on.
     */
    public class AppListAdapter extends RecyclerView.Adapter{

        private Context context;
        private LayoutInflater inflater;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return  createListViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((ListViewHolder) holder, position);
        }

        public AppListAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        public ListViewHolder createListViewHolder(ViewGroup parent, int viewType) {
            View itemView = inflater.inflate(R.layout.item_update_list, parent, false);
            return new ListViewHolder(itemView);
        }

        /**
         * position indexes packageNames as it is at bind time. The click listener below captures
         * the same position and reads the name and AppInfo again when clicked, so a click acts on
         * whatever entry sits at that index then.
         */
        public void bindItem(final ListViewHolder holder, final int position){
            final String packageName = packageNames.get(position);
            final AppInfo info = presenter.getAppInfo(packageName);

            // A name with no cached AppInfo is dropped and the whole list is refreshed, instead of
            // binding an empty row. Both wait until the list has finished its layout.
            if(info == null) {

                Logging.logError("update app is null!" + packageName);
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        packageNames.remove(packageName);
                        notifyDataSetChanged();
                    }
                });
                return;
            }

            holder.nameView.setText(info.getName());
            // A remote icon is loaded at the icon_item_size dimension. Otherwise the installed
            // app's own icon is used if one exists, and with neither the image view is not
            // touched.
            if(info.getIcon() != null) {
                ImageLoaderWrapper.loadImageWithSize(holder.iconView,  info.getIcon(), R.dimen.icon_item_size);
            } else {
                // check install packages
                Drawable icon = AppUtils.getAppIcon(getActivity(), info.getPackageName());
                if(icon != null) {
                    holder.iconView.setImageDrawable(icon);
                }
            }

            PackageInfo packageInfo = getPackageInfo(info.getPackageName());
            if (packageInfo != null) {
                // firstInstallTime is in milliseconds since the epoch, which Date takes as is. The
                // MM-dd HH:mm pattern leaves out the year.
                Date date = new Date(packageInfo.firstInstallTime);
                SimpleDateFormat simple = new SimpleDateFormat("MM-dd HH:mm");
                holder.dateView.setText(getString(R.string.item_date,simple.format(date)));
                holder.versionView.setText(getString(R.string.item_version, packageInfo.versionName));
            }
            // Paints the button and progress bar from the cached status before any observer is
            // attached.
            applyViewStatus(holder, info);

            int status = info.getStatus();
            Log.d("UpdateFragment", "onBindViewHolder, status:"+status +",name :"+info.getName());
            // Statuses 9 and 0 get no observer at bind time. Any other status attaches one, so
            // later progress repaints this row.
            if( status != 9 && status != 0){
                bindDownloadProgress(holder, info, position);
            }

            holder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final String packageName = packageNames.get(position);
                    final AppInfo info = presenter.getAppInfo(packageName);

                    if(info == null) {
                        packageNames.remove(packageName);
                        notifyDataSetChanged();
                        return;
                    }
                    int status = info.getStatus();
                    // Statuses 9, 0, 2 and 5 start a download. The observer is attached right
                    // after the presenter launches it, and the status is set to 11 locally, so
                    // applyViewStatus below shows the waiting label with an unclickable button
                    // until the observer reports.
                    if(status == 9 || status == 0 || status == 2 || status == 5) {

                        presenter.downloadApp(getContext(), info);
                        bindDownloadProgress(holder, info, position);
                        info.setStatus(11);
                    } else if(status == 8) {
                        presenter.installApp(context, info);
                    } else if(status == 12) {
                        presenter.cancelDownload(context, info);
                    } else if (status == 13){
                        // Status 13 only opens the dialog here. applyViewStatus below runs before
                        // the user answers, so the row keeps its status 13 look for now.
                        showUpdateConfirm(holder, info, position);
                    }
                    applyViewStatus(holder, info);
                }
            });
        }

        /**
         * OK repeats the restart path of the click handler: download, attach an observer, set
         * status 11. It does not repaint the row itself, so the row changes when the observer
         * reports. Cancel leaves everything as it was.
         */
        private void showUpdateConfirm(final ListViewHolder holder, final AppInfo info, final int position) {
            new Alerter(getContext())
                    .setAlertMessage(getString(R.string.are_you_sure_to_cancel))
                    .setOkButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            presenter.downloadApp(getContext(), info);
                            bindDownloadProgress(holder, info, position);
                            info.setStatus(11);
                        }
                    })
                    .setCancelButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //do nothing
                        }
                    })
                    .show();
        }

        /**
         * The observer is keyed by package name and registered both as the progress bar's listener
         * and with CacheService through the presenter. Each onProgressUpdate repaints the row from
         * the AppInfo it receives. A new observer is made on every call, including each rebind.
         */
        private void bindDownloadProgress(final ListViewHolder holder, final AppInfo info, final int position) {
            DowloadObserver  observer = new DowloadObserver(info.getPackageName()) {
                @Override
                public void onProgressUpdate(AppInfo app) {
                    Log.d("UpdateFragment", "onProgressChange: "+app.getStatus()+",progress:"+app.getProgress());
                    applyViewStatus(holder, app);
                }
            };
            holder.progressBar.setOnProgressBarListener(observer);
            presenter.observeDownload(info, observer);
        }

        /**
         * Maps the status to the button's text, background and clickability, and to whether the
         * progress bar shows instead. Status 3 hides the button and shows the bar at
         * info.getProgress(). Statuses without a case, such as 5 or 10, leave the row as last
         * painted.
         */
        private void applyViewStatus(ListViewHolder holder, AppInfo info) {
            int status =  info.getStatus();
            Log.d("UpdateFragment", "applyViewStatus: "+status);
            switch (status){
                case 0:
                case 2:
                    holder.actionButton.setVisibility(View.VISIBLE);
                    holder.actionButton.setText(context.getString(R.string.retry));
                    holder.actionButton.setClickable(true);
                    holder.actionButton.setBackgroundDrawable( context.getResources().getDrawable(R.drawable.btn_simple_shape_blue));
                    holder.progressBar.setVisibility(View.GONE);
                    break;
                case 1:
                    holder.actionButton.setVisibility(View.VISIBLE);
                    holder.actionButton.setClickable(false);
                    holder.progressBar.setVisibility(View.GONE);
                    holder.actionButton.setText(context.getString(R.string.dwnloading));
                    holder.actionButton.setBackgroundDrawable( context.getResources().getDrawable(R.drawable.btn_simple_shape_blue));
                    // Only statuses 1 and 11 set the button's text colour.
                    holder.actionButton.setTextColor(context.getResources().getColor(R.color.color_installing));
                    break;
                case 3:
                    holder.actionButton.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.progressBar.setProgress(info.getProgress());
                    break;
                case 6:
                    holder.actionButton.setVisibility(View.VISIBLE);
                    holder.actionButton.setClickable(false);
                    holder.actionButton.setBackgroundDrawable( context.getResources().getDrawable(R.drawable.btn_simple_shape_blue));
                    holder.actionButton.setText(context.getString(R.string.installing));
                    holder.progressBar.setVisibility(View.GONE);
                    break;
                case 8:
                    holder.progressBar.setVisibility(View.GONE);
                    holder.actionButton.setVisibility(View.VISIBLE);
                    holder.actionButton.setClickable(true);
                    holder.actionButton.setBackgroundDrawable( context.getResources().getDrawable(R.drawable.btn_shape_bg_green));
                    holder.actionButton.setText(context.getString(R.string.install));
                    break;
                case 9:
                    holder.actionButton.setVisibility(View.VISIBLE);
                    holder.progressBar.setVisibility(View.GONE);
                    holder.actionButton.setText(context.getString(R.string.download));
                    holder.actionButton.setClickable(true);
                    holder.actionButton.setBackgroundDrawable( context.getResources().getDrawable(R.drawable.btn_simple_shape_blue));
                    break;
                case 11:
                    holder.actionButton.setVisibility(View.VISIBLE);
                    holder.actionButton.setClickable(false);
                    holder.progressBar.setVisibility(View.GONE);
                    holder.actionButton.setText(context.getString(R.string.waiting));
                    holder.actionButton.setBackgroundDrawable( context.getResources().getDrawable(R.drawable.btn_simple_shape_blue));
                    holder.actionButton.setTextColor(context.getResources().getColor(R.color.color_installing));
                    break;
                case 12:
                case 13:
                    holder.progressBar.setVisibility(View.GONE);
                    holder.actionButton.setVisibility(View.VISIBLE);
                    holder.actionButton.setClickable(true);
                    holder.actionButton.setBackgroundDrawable( context.getResources().getDrawable(R.drawable.btn_simple_shape_blue));
                    holder.actionButton.setText(context.getString(R.string.failed));
                    break;
                default:
                    break;
            }
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so an id changes whenever rows above it are removed.
            return position;
        }

        @Override
        public int getItemCount() {
            return packageNames.size();
        }
    }

    /**
     * Looks up the row's views once when the holder is created, so every later bind reuses them.
     * actionButton is a TextView used as the button.
     */
    public final class ListViewHolder extends RecyclerView.ViewHolder{
        public TextView nameView;
        public TextView dateView;
        public TextView versionView;
        public TextView actionButton;
        public ImageView iconView;
        public NumberProgressBar progressBar;

        public ListViewHolder(View view){
            super(view);
            nameView = (TextView)view.findViewById(R.id.tv_app_name);
            dateView = (TextView)view.findViewById(R.id.tv_install_date);
            versionView = (TextView)view.findViewById(R.id.tv_version);
            actionButton = (TextView)view.findViewById(R.id.btn_action);
            iconView = (ImageView)view.findViewById(R.id.iv_app_icon);
            progressBar =  (NumberProgressBar)view.findViewById(R.id.progress_bar);
        }
    }

    /**
     * Finds the row by the hashed package name and rebinds only that row. The presenter's
     * autoUpdateAll calls this after each download it starts.
     */
    void refreshItem(AppInfo info){
        String hashName = Utils.toHashString(info.getPackageName());
        int position = packageNames.indexOf(hashName);
        recyclerView.getAdapter().notifyItemChanged(position);
    }

    /**
     * Logs the event, then has the presenter start downloads for every cached app in status 9.
     */
    public void updateAll() {
        FlurryLog.logUpdateAll();
        presenter.autoUpdateAll(getContext());
    }
}
