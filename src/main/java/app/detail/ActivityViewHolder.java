/*
 * Binds one activity entry into a list row that shows its title and cover icon, and handles taps
 * on that row. bind stores the item and its index in fields that onClick reads later. On a tap, a
 * special activity is posted on the EventBus with its sort order, and any other activity opens its
 * link URI. Every tap with a bound activity then reports click analytics with a one-based
 * position.
 */
package app.detail;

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
import com.obbedex.store.data.Activity;
import com.obbedex.store.user.login.ViewHelper;
import com.obbedex.store.util.ImageLoadUtil;
import com.obbedex.store.util.TextStrokeUtils;

import event.ActivityEvent;

import java.util.HashMap;

class ActivityViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * The row is inflated without being attached to parent, as RecyclerView requires. The holder
     * itself is the row's click listener, so onClick sees the fields set by the latest bind.
     */
    ActivityViewHolder(LayoutInflater inflater, ViewGroup parent) {
        super(inflater.inflate(R.layout.activity_item, parent, false));

        itemView.setOnClickListener(this);
        // nameView and iconView are field initializers. Java runs them right after super returns,
        // so both views are already found when these lines use them.
        TextStrokeUtils.setMediumStroke(nameView);
        ViewHelper.setRoundOutlineRes(iconView, 2131165614);
    }

    Activity activity;
    int position;

    /**
     * The item and index are stored before the null check. A null item therefore clears the
     * activity that onClick reads, but leaves the previous title and icon on screen.
     */
    void bind(Activity item, int index) {
        activity = item;
        position = index;

        if (item == null) return;

        nameView.setText(item.getTitle());

        Context context = itemView.getContext();
        if (iconView != null && context != null) {
            // The icon is made visible first because a recycled row may have been hidden by an
            // earlier item that had no cover.
            ViewHelper.setVisibilitySafe(iconView, View.VISIBLE);
            String url = item.getCover();
            // The icon is loaded from getCover and hidden when that URL is null or empty.
            if (url != null && !url.isEmpty()){
                ImageLoadUtil.loadImageSafe(context, item.getCover(), iconView);
            }else{
                ViewHelper.setVisibilitySafe(iconView, View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // A row bound with a null item ignores taps.
        if (activity == null) return;
        if (activity.isSpecial()) {
            // 发送活动事件
            ActivityEvent event = new ActivityEvent(activity.getSortOrder());
            EventBus.getDefault().post(event);
        } else {
            //点击活动日志
            HashMap map = new HashMap(2);
            map.put("名字", activity.getTitle());
            // position is zero-based, so the logged value is one-based: index 0 is logged as "1".
            map.put("位置", Integer.toString(position+1));
            // Navigation opens the URI built from getLinkUrl().
            AppDetailNavigator.gotoUri(v.getContext(), Uri.parse(activity.getLinkUrl()), "活动", map);
        }

        InstallTracker.sendEvent("点击活动", ImmutableMap.of("名字", activity.getTitle(), "所在", "游戏详情",
                "位置", Integer.toString(position+1)));

        // The try block keeps a failure while building or sending these properties from escaping
        // the click handler.
        try {
            SensorTrackHelper.trackResourceClickWithProps(
                    SensorTrackHelper.buildTriplePropJson("name", activity.getTitle(), "at", "游戏详情", "position", position+1),
                    "活动");
        }catch (Exception exception) {
            exception.printStackTrace();
        }
        com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    TextView nameView = itemView.findViewById(R.id.name);
    ImageView iconView = itemView.findViewById(R.id.icon);
}
