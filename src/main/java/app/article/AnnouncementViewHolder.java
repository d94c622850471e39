package app.article;

import app.install.track.InstallTracker;
import app.install.track.SensorTrackHelper;

import bus.EventBus;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.common.collect.l1_2;
import com.obbedex.store.R;
import com.obbedex.store.base.Navigator;
import com.obbedex.store.data.Announcements;
import com.obbedex.store.user.login.ViewUtils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import event.ActivityEvent;

import java.util.HashMap;

/**
 * View holder for one announcement row. It listens for clicks on the arrow view only, so taps
 * elsewhere in the row are not handled here.
 */
public class AnnouncementViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    TextView titleView;
    Announcements announcement;
    int position;


    public AnnouncementViewHolder(LayoutInflater inflater, ViewGroup container) {
        // attachToRoot is false because RecyclerView attaches item views itself.
        super(inflater.inflate(2131558508, container, false));

        titleView = itemView.findViewById(R.id.title);

        View buttonView = itemView.findViewById(R.id.arrow);
        if (buttonView != null) {
            buttonView.setOnClickListener(this);
        }

        ImageView imageView = itemView.findViewById(R.id.icon);

        Context context = container.getContext();

        // The icon is sized and given its image only when both the view and the context are
        // present.
        if (null != imageView && null != context) {
            ViewUtils.setSize(imageView, 2131165336);
            imageView.setImageResource(2131231049);
        }
    }

    /**
     * bind must run before any click, because onClick reads announcement and position.
     */
    public void bind(Announcements title, int position) {
        this.announcement = title;
        this.position = position;

        this.titleView.setText(title.getName());
    }

    @Override
    public void onClick(View v) {
        // The position is reported 1-based: row 0 is sent as "1".
        HashMap<String, String> eventMap = new HashMap<>(2);
        eventMap.put("名字", announcement.getName());
        eventMap.put("位置", Integer.toString(position + 1));
        // Internal announcements are handled by id through the event bus; the rest open their URL.
        if (announcement.isInternal()) {
            EventBus.getDefault().post(new ActivityEvent(announcement.getId()));
        } else {
            Navigator.gotoUri(v.getContext(), Uri.parse(announcement.getUrl()), "活动", eventMap);
        }

        // Tracking errors are caught and printed after navigation has already happened, so a
        // failing tracker never cancels the click.
        try {
            InstallTracker.sendEvent("点击活动", l1_2.of("名字", announcement.getName(), "所在", "游戏详情", "位置", Integer.toString(position + 1)));
            SensorTrackHelper.trackResourceClickWithProps(SensorTrackHelper.buildTriplePropJson("name", announcement.getName(), "at", "游戏详情", "position", position + 1), "活动");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This runs outside the try, so it fires even when the trackers above throw.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
