/*
 * RecyclerView adapter, plugged into a vlayout DelegateAdapter, that lays out a subject's apps
 * with the supplied grid helper. Each app's image type picks its holder: type 2 inflates the large
 * banner card, and any other type inflates the small icon card. Both holders share one base that
 * binds the title, size, slogan and download button. That base sends clicks to the app detail
 * screen with tracking params and reports exposure after each bind.
 */
package subject;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.obbedex.store.R;
import com.obbedex.store.base.AppDetailNavigator;
import com.obbedex.store.base.TrackedAppClickHandler;
import com.obbedex.store.data.AppData;
import com.obbedex.store.data.PkgData;
import com.obbedex.store.data.Subject;
import com.obbedex.store.util.AppViewUtils;
import com.obbedex.store.util.ImageLoadUtil;
import com.obbedex.store.util.SizeFormatter;
import com.obbedex.store.view.AppButton;
import com.obbedex.store.view.ExposureViewHolder;

import java.util.HashMap;

import com.alibaba.android.vlayout.layout.GridLayoutHelper;
import listener.FragmentClickListener;
import app.install.track.InstallTracker;

public class SubjectAppAdapter extends DelegateAdapter.Adapter {
    GridLayoutHelper layoutHelper;
    Subject subject;
    Fragment fragment;
    /**
     * View-type values compared against AppData.getImageType(); only typeLarge is checked, so
     * typeApp and any unknown type fall through to the small holder.
     */
    private final int typeApp = 1;
    private final int typeLarge = 2;

    public SubjectAppAdapter(Fragment fragment, GridLayoutHelper layoutHelper) {
        this.fragment = fragment;
        this.layoutHelper = layoutHelper;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return layoutHelper;
    }

    @Override
    public BaseAppHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType != typeLarge) {
            return new AppItemHolder(inflater, parent);
        }

        return new SpecialAppHolder(inflater, parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((BaseAppHolder) holder, position);
    }

    public void bindHolder(BaseAppHolder holder, int position) {
        // Reads the item straight from the subject, so setSubject must have supplied a list at
        // least position+1 long, which getItemCount ensures.
        holder.bindApp((AppData) subject.getAppList().get(position), position);
    }

    /**
     * Does not notify the adapter; callers must refresh it after changing the subject.
     */
    public void setSubject(Subject subject) {
        this.subject = subject;
    }

    @Override
    public int getItemCount() {
        // Zero items when no subject or no app list is set, so binding never runs against a null
        // list.
        return subject != null && subject.getAppList() != null ? subject.getAppList().size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the app's own image type; for example, 2 selects SpecialAppHolder in
        // onCreateViewHolder.
        AppData app = (AppData) subject.getAppList().get(position);
        return app.getImageType();
    }

    /**
     * The bound app and position are replaced on every bindApp, and the click handlers read them
     * at click time.
     */
    abstract class BaseAppHolder extends ExposureViewHolder {
        int position;
        AppData app;
        FragmentClickListener installListener = null;

        /**
         * One handler per holder, attached to the title, icon and download button. It runs the
         * tracked click, then opens the app detail with the module name and this holder's track
         * params.
         */
        TrackedAppClickHandler clickListener = new TrackedAppClickHandler(this) {
            @Override
            public void onItemViewClick(View v) {
                super.onItemViewClick(v);
                AppDetailNavigator.gotoAppDetailByDataWithExtras(v.getContext(), app, "专题", InstallTracker.buildTrackParams(BaseAppHolder.this));
            }
        };

        TextView titleView;
        TextView sizeView;
        TextView subtitleView;
        AppButton downloadButton;

        public BaseAppHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(2131363031);
            sizeView = itemView.findViewById(R.id.subject_app_size);
            subtitleView = itemView.findViewById(2131363014);
            downloadButton = itemView.findViewById(R.id.subject_app_download);

            titleView.setOnClickListener(clickListener);
            downloadButton.setOnClickListener(clickListener);
        }

        @Override
        public int getListPosition() {
            // Tracking positions are one-based: adapter position 0 reports 1.
            return position + 1;
        }

        @Override
        public String getModuleName() {
            return "专题";
        }

        @Override
        public HashMap getTrackParams() {
            HashMap props = new HashMap<String, String>(3);

            // Holds one entry, the topic name of the adapter's current subject, so a subject must
            // be set when tracking runs.
            props.put("专题名字", subject.getTopicName());
            return props;
        }

        @Override
        public AppData getTrackApp() {
            return app;
        }

        void bindApp(AppData app, int position) {
            this.app = app;
            this.position = position;
            titleView.setText(app.getName());
            PkgData pkg = app.getPrimaryPkgData();
            // The size text is cleared when the app has no primary package.
            sizeView.setText(pkg == null ? null : SizeFormatter.formatSize(pkg.getSize()));
            subtitleView.setText(app.getSlogan());
            downloadButton.setAppData(app);

            // Apps with any flag route download clicks through a FragmentClickListener that wraps
            // clickListener. That listener is built once per holder and reused on rebinds, while
            // unflagged apps get the plain handler back.
            if (this.app.hasAnyFlag()) {
                if (installListener == null) {
                    installListener = new FragmentClickListener(clickListener, fragment.getFragmentManager());
                }
                downloadButton.setOnClickListener(installListener);
            } else {
                downloadButton.setOnClickListener(clickListener);
            }

            // Refreshes exposure tracking after the app and position have been updated for this
            // bind.
            refreshExposure();
        }
    }

    class AppItemHolder extends BaseAppHolder {
        ImageView icon;

        public AppItemHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.item_subject_app_small, parent, false));
            icon = itemView.findViewById(2131362398);
            icon.setOnClickListener(clickListener);
        }

        @Override
        void bindApp(AppData app, int position) {
            super.bindApp(app, position);
            // Loads the app icon after the base bind, scoped to the fragment.
            AppViewUtils.loadAppIconDefault(fragment, app, icon);
        }
    }

    class SpecialAppHolder extends BaseAppHolder {
        ImageView icon;

        public SpecialAppHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.item_subject_app_large, parent, false));
            icon = itemView.findViewById(R.id.subject_item_image);
            icon.setOnClickListener(clickListener);
        }

        @Override
        void bindApp(AppData app, int position) {
            super.bindApp(app, position);
            // The large card shows the app's banner image instead of its icon.
            ImageLoadUtil.loadImageForFragment(fragment, app.getBannerImage(), icon);
        }
    }
}
