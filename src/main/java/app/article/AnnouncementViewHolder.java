/*
 * Shows one announcement row in a RecyclerView. Clicking its arrow either posts an ActivityEvent
 * on the default EventBus or opens the announcement's URL, and then sends click-tracking events.
 * bind must run before any click, because onClick reads the announcement and position that bind
 * stores.
 */
package app.article;

import app.install.track.InstallTracker;
import app.install.track.SensorTrackHelper;

import org.greenrobot.eventbus.EventBus;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.common.collect.ImmutableMap;
import com.obbedex.store.R;
import com.obbedex.store.base.AppDetailNavigator;
import com.obbedex.store.data.Announcements;
import com.obbedex.store.user.login.ViewHelper;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import event.ActivityEvent;

import java.util.HashMap;

public class AnnouncementViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    TextView titleView;
    Announcements announcement;
    int position;


    public AnnouncementViewHolder(LayoutInflater inflater, ViewGroup container) {
        // Inflates without attaching, because the RecyclerView adds item views itself.
        super(inflater.inflate(R.layout.item_announcement, container, false));

        titleView = itemView.findViewById(R.id.title);

        // Only the arrow view gets the click listener. If the layout has no arrow, the row cannot
        // be clicked.
        View buttonView = itemView.findViewById(R.id.arrow);
        if (buttonView != null) {
            buttonView.setOnClickListener(this);
        }

        ImageView imageView = itemView.findViewById(R.id.icon);

        Context context = container.getContext();

        // Forces the icon to a square of the dimension resource's size. If the icon has no layout
        // params, only the image is set.
        if (null != imageView && null != context) {
            int iconSize = imageView.getResources().getDimensionPixelSize(R.dimen.announcement_icon_size);
            ViewGroup.LayoutParams iconParams = imageView.getLayoutParams();
            if (iconParams != null) {
                iconParams.width = iconSize;
                iconParams.height = iconSize;
                imageView.setLayoutParams(iconParams);
            }
            imageView.setImageResource(R.drawable.ic_announcement);
        }
    }

    public void bind(Announcements title, int position) {
        this.announcement = title;
        this.position = position;

        this.titleView.setText(title.getTitle());
    }

    @Override
    public void onClick(View v) {
        HashMap<String, String> eventMap = new HashMap<>(2);
        eventMap.put("名字", announcement.getTitle());
        // The stored position is zero-based, but it is reported one-based: a row bound at 0 is
        // sent as "1".
        eventMap.put("位置", Integer.toString(position + 1));
        // Announcements shown in the internal browser go out by id through the EventBus. All
        // others have their URL parsed and opened, with eventMap passed along.
        if (announcement.isInternalBrowser()) {
            EventBus.getDefault().post(new ActivityEvent(announcement.getAnnouncementId()));
        } else {
            AppDetailNavigator.gotoUri(v.getContext(), Uri.parse(announcement.getUrl()), "活动", eventMap);
        }

        // The tracking calls are wrapped, so an exception there is only printed. Navigation has
        // already happened by this point.
        try {
            InstallTracker.sendEvent("点击活动", ImmutableMap.of("名字", announcement.getTitle(), "所在", "游戏详情", "位置", Integer.toString(position + 1)));
            SensorTrackHelper.trackResourceClickWithProps(SensorTrackHelper.buildTriplePropJson("name", announcement.getTitle(), "at", "游戏详情", "position", position + 1), "活动");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after the try block, so the auto-track click is recorded even when the tracking
        // above throws.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
