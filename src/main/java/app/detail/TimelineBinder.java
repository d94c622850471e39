/*
 * Turns a server-open timeline into rows inside a FlowLayout, laid out in groups of six.
 * bindTimelineItems clears the layout at once and posts the rebuild, so layoutItems runs on a
 * later pass of the view's message queue. layoutItems inflates one row per item up to maxCount,
 * finds the time of the first item not yet open, and hands that time to bindViews for every row.
 * bindViews formats the date and time from the item's timestamp in seconds, measured against the
 * current calendar, and picks a status label, color and alpha. Rows are marked as open, as the
 * upcoming one, or dimmed.
 */
package app.detail;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import kotlin.ranges.RangesKt;
import com.obbedex.store.R;
import com.obbedex.store.data.appDetail.OpenTimelineData;
import com.obbedex.store.user.login.ViewHelper;
import com.obbedex.store.util.TextStrokeUtils;
import com.obbedex.store.view.FlowLayout;

import java.util.Calendar;
import java.util.List;

/**
 * 开服时间线绑定器。
 * 负责将开服时间数据转换为 UI 显示，包括日期格式化、时间显示、状态判断。
 */
public final class TimelineBinder {

    /**
     * The private constructor leaves INSTANCE as the only instance; the static bindTimelineItems
     * uses it.
     */
    private TimelineBinder() {}

    public static final TimelineBinder INSTANCE = new TimelineBinder();

    /**
     * 绑定单个时间节点视图。
     * @param valueTime 第一个未开服节点的时间（秒级时间戳）
     * @return 是否已开服
     */
    private boolean bindItem(OpenTimelineData.TimelineItem item, View itemView, long valueTime) {
        // A null item or view gives false, the same result as an item that is not open.
        if (item == null || itemView == null) return false;

        TextView tvDate = itemView.findViewById(R.id.date);
        TextView tvTime = itemView.findViewById(R.id.time);
        TextView tvStatus = itemView.findViewById(R.id.status);
        TextView tvTitle = itemView.findViewById(R.id.title);
        TextStrokeUtils.setMediumStroke(tvTitle);

        // The result is item.isServerOpen(), not the "即将开服" state.
        return bindViews(item, tvDate, tvTime, tvStatus, tvTitle, valueTime);
    }

    /**
     * 布局并绑定时间线视图。
     */
    private void layoutItems(List items, FlowLayout flowLayout, int maxCount) {
        if (items == null || flowLayout == null) return;

        Context context = flowLayout.getContext();
        if (context == null) return;
        Resources resources = flowLayout.getResources();
        if (resources == null) return;

        LayoutInflater inflater = LayoutInflater.from(context);
        // When the layout reports no spacing, a fixed dimension is used instead.
        int horizontalSpacing = flowLayout.getHorizontalSpacing();
        if (horizontalSpacing <= 0) {
            horizontalSpacing = resources.getDimensionPixelSize(R.dimen.ui_6dp);
        }

        int hSpacing1 = ViewHelper.calcItemWidth(flowLayout, horizontalSpacing, 6);
        int hSpacing2 = ViewHelper.calcRemainderWidth(flowLayout, horizontalSpacing, 6);
        // A negative maxCount shows every item; otherwise coerceAtMost caps the count at
        // maxCount.
        int itemCount = maxCount >= 0 ? RangesKt.coerceAtMost(items.size(), maxCount) : items.size();
        // The search covers only the rows that will be shown. The result is -1 when all of them
        // are open.
        long nextOpenTime = findNextOpenTime(items, itemCount);

        for (int i = 0; i < itemCount; i++) {
            OpenTimelineData.TimelineItem item = (OpenTimelineData.TimelineItem) items.get(i);

            View itemView = inflater.inflate(R.layout.activity_list_item, flowLayout, false);
            bindItem(item, itemView, nextOpenTime);
            flowLayout.addView(itemView);

            // 每行第 6 个加上额外边距
            int marginEnd = (hSpacing2 > 0 && hSpacing1 > 0 && (i + 1) % 6 == 0) ? hSpacing1 + hSpacing2 : hSpacing1;
            ViewHelper.setWidthDeferred(itemView, marginEnd, horizontalSpacing, 6, 5);
        }
    }

    /**
     * 绑定所有UI组件。
     * 根据日期类型（今日/明日/本周/跨周）显示不同格式。
     */
    private boolean bindViews(OpenTimelineData.TimelineItem item, TextView tvDate, @Nullable TextView tvTime,
                               @Nullable TextView tvStatus, @Nullable TextView tvTitle, long valueTime) {
        if (item == null) return false;

        int type = item.getTimeType();
        // Today's fields are copied out first because the same Calendar is then reused to hold the
        // item's time.
        Calendar now = Calendar.getInstance();
        int nowDay = now.get(Calendar.DAY_OF_MONTH);
        int nowWeek = now.get(Calendar.WEEK_OF_YEAR);
        int nowYear = now.get(Calendar.YEAR);
        int nowDayOfYear = now.get(Calendar.DAY_OF_YEAR);

        // The stored value is in seconds. Multiplying by 1000L keeps the arithmetic in long, so
        // large timestamps do not overflow int.
        now.setTimeInMillis(item.getValidTime() * 1000L);
        int month = now.get(Calendar.MONTH) + 1;
        int day = now.get(Calendar.DAY_OF_MONTH);
        int hour = now.get(Calendar.HOUR_OF_DAY);
        int minute = now.get(Calendar.MINUTE);
        int week = now.get(Calendar.WEEK_OF_YEAR);
        int weekday = now.get(Calendar.DAY_OF_WEEK);

        // True only for a type 2 item whose timestamp falls on the current calendar day.
        boolean isClean = (now.get(Calendar.YEAR) == nowYear && now.get(Calendar.DAY_OF_YEAR) == nowDayOfYear && type == 2);

        String dateStr;
        boolean isOpened;
        // Type 1 shows just the month. Type 2 shows today, tomorrow or a weekday name within the
        // current week, and the month and day otherwise. Every other type shows a fixed
        // placeholder.
        if (type == 2 || type == 1) {
            if (type == 1) {
                dateStr = month + "月";
                isOpened = true;
            } else if (week != nowWeek) {
                isOpened = true;
                // A Sunday (DAY_OF_WEEK 1) whose week number is one past the current week's shows
                // "周日". Any other date outside this week shows month and day.
                if (week == nowWeek + 1 && weekday == 1) {
                    dateStr = "周日";
                } else {
                    dateStr = month + "月" + day + "日";
                }
            } else if (day == nowDay) {
                dateStr = "今日";
                isOpened = true;
            } else if (day == nowDay + 1) {
                dateStr = "明日";
                isOpened = true;
            } else {
                // Within the current week, a Sunday matches no case and falls to the month-and-day
                // format.
                switch (weekday) {
                    case 2: dateStr = "周一"; break;
                    case 3: dateStr = "周二"; break;
                    case 4: dateStr = "周三"; break;
                    case 5: dateStr = "周四"; break;
                    case 6: dateStr = "周五"; break;
                    case 7: dateStr = "周六"; break;
                    default: dateStr = month + "月" + day + "日"; break;
                }
                isOpened = true;
            }
        } else {
            dateStr = "敬请期待";
            isOpened = true;
        }

        if (tvDate != null) tvDate.setText(dateStr);

        String timeStr = null;
        // Only type 2 gets a time, zero-padded: hour 9, minute 5 gives "09 : 05". Other types
        // leave it null, which hides tvTime.
        if (type == 2) {
            String h = hour < 10 ? "0" + hour : String.valueOf(hour);
            String m = minute < 10 ? "0" + minute : String.valueOf(minute);
            timeStr = h + " : " + m;
        }
        if (tvTime != null) tvTime.setText(timeStr);
        ViewHelper.setVisibilitySafe(tvTime, timeStr != null && !timeStr.isEmpty() ? View.VISIBLE : View.GONE);

        boolean hasBadge = item.isServerOpen();
        // The "即将开服" state applies only to a not-yet-open type 2 item due today whose time equals
        // the first unopened time that layoutItems found.
        boolean showBadge = !hasBadge && isClean && item.getValidTime() == valueTime;

        if (tvStatus != null) {
            tvStatus.setText(hasBadge ? "最新开服" : (showBadge ? "即将开服" : "未开服"));
            // Open and upcoming items use the light color and full alpha. All others use the dark
            // color and 0.5 alpha.
            int colorRes = hasBadge || showBadge ? R.color.ui_eeeeeeff : R.color.ui_505050ff;
            tvStatus.setTextColor(ResourcesCompat.getColor(tvStatus.getResources(), colorRes, null));
        }

        if (tvTitle != null) tvTitle.setText(item.getDescription());

        float dateAlpha = hasBadge || showBadge ? 1.0F : 0.5F;
        float statusAlpha = hasBadge || showBadge ? 1.0F : 0.5F;
        float titleAlpha = hasBadge || showBadge ? 1.0F : 0.5F;

        if (tvDate != null) tvDate.setAlpha(dateAlpha);
        if (tvTime != null) tvTime.setAlpha(statusAlpha);
        if (tvTime != null) ViewHelper.setVisibilitySafe(tvTime, tvTime.getText() != null && !tvTime.getText().toString().isEmpty() ? View.VISIBLE : View.GONE);
        if (tvStatus != null) tvStatus.setAlpha(statusAlpha);
        // The status is marked selected only when the item is open, and enabled when it is open or
        // upcoming.
        if (tvStatus != null) tvStatus.setSelected(hasBadge);
        if (tvStatus != null) tvStatus.setEnabled(hasBadge || showBadge);
        if (tvTitle != null) tvTitle.setAlpha(titleAlpha);

        return hasBadge;
    }

    /**
     * 找到下一个未开服的时间戳。
     */
    private long findNextOpenTime(List items, int itemCount) {
        // Returns the time of the first item, among the first itemCount items, that is not yet
        // open.
        if (items == null) return -1;

        for (int i = 0; i < itemCount; i++) {
            OpenTimelineData.TimelineItem item = (OpenTimelineData.TimelineItem) items.get(i);
            if (!item.isServerOpen()) {
                return item.getValidTime();
            }
        }
        return -1;
    }

    public static final void bindTimelineItems(List items, FlowLayout flowLayout, int maxCount) {
        if (flowLayout == null) return;

        // Clearing right away removes stale rows even when the new list is empty and nothing is
        // posted.
        flowLayout.clearViews();

        if (items == null || items.isEmpty()) return;

        flowLayout.post(() -> {
            try {
                // Clearing again inside the posted task means that, when two rebuilds are queued,
                // the later one replaces the earlier one's rows instead of adding to them.
                flowLayout.clearViews();
                INSTANCE.layoutItems(items, flowLayout, maxCount);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    public final void bindTimeline(List items, FlowLayout flowLayout) {
        // -1 removes the cap, so every item is shown.
        bindTimelineItems(items, flowLayout, -1);
    }
}
