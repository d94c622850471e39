/*
 * Builds and configures notifications for gift expiry, app releases and available upgrades on top
 * of NotificationCompat.Builder. The three public builders each derive a title and body from
 * resources and AppData, wrap a tap target in an immutable PendingIntent, and pass everything to
 * the shared configure step, which sets icon, color, sound, priority and auto-cancel. The upgrade
 * path is asynchronous: it loads one thumbnail per app through Glide, counts finished requests,
 * and only after the last one assembles a RemoteViews layout and returns the Notification through
 * NotificationCallback. createBuilder should run first so the "default" channel exists on API 26
 * and later. nextCycle keeps a static rotating index.
 */
package com.obbedex.store.base;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.obbedex.store.R;
import com.obbedex.store.data.AppData;
import com.obbedex.store.data.PkgData;
import com.obbedex.store.util.ImageLoadUtil;

import java.util.ArrayList;
import java.util.List;

import app.image.glide.GlideWith;

public abstract class NotificationHelper {
    /**
     * Static counter shared by every caller of nextCycle; it holds the index the next call
     * returns, starting at 2.
     */
    private static int nextIconIndex = 2;
    /**
     * Package-visible entry to configure with the same argument order; the asynchronous upgrade
     * path in showUpgradeNotification reaches configure through here.
     */
    static NotificationCompat.Builder build(Resources resources, NotificationCompat.Builder builder, String tip, String content, PendingIntent contentIntent, Bitmap largeIcon, boolean vibrate, boolean autoChange) {
        return configure(resources, builder, tip, content, contentIntent, largeIcon, vibrate, autoChange);
    }

    /**
     * Applies the common settings to the passed builder in place and returns that same builder, so
     * callers can chain or build it. The when-timestamp is the time configure runs, not the time
     * of posting.
     */
    private static NotificationCompat.Builder configure(Resources resources, NotificationCompat.Builder builder, String tip, String content, PendingIntent contentIntent, Bitmap largeIcon, boolean vibrate, boolean autoChange) {
        builder.setWhen(System.currentTimeMillis());

        // The monogram icon with the color_okay tint is used only when autoChange is set and a
        // large icon is present; a null largeIcon always falls back to the main logo and
        // color_newblue.
        if (autoChange && largeIcon != null) {
            builder.setSmallIcon(R.drawable.ic_monogram_small_icon);
            builder.setColor(resources.getColor(R.color.color_okay));
        } else {
            builder.setSmallIcon(R.drawable.ic_mainlogo_space);
            builder.setColor(resources.getColor(R.color.color_newblue));
        }
        builder.setTicker(tip);
        builder.setContentTitle(tip);
        builder.setContentText(content);
        builder.setLargeIcon(largeIcon);
        builder.setAutoCancel(true);
        // This MAX priority is replaced below by HIGH or DEFAULT depending on vibrate, so the
        // final priority is never MAX.
        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

        builder.setContentIntent(contentIntent);
        if (vibrate) {
            // An empty pattern array is set when vibrate is true; on API 26 and later vibration
            // also depends on the channel, which buildChannel creates with vibration enabled.
            builder.setVibrate(new long[0]);
            builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        } else {
            builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        }
        return builder;
    }

    /**
     * Builds a gift-expiry notification for one app and one channel package: title and body both
     * begin with the app name in 《》 brackets, and tapping opens the app-detail deep link for that
     * app.
     */
    public static NotificationCompat.Builder buildGiftNotification(Context context, NotificationCompat.Builder builder, AppData data, PkgData pkg, Bitmap largeIcon, boolean autoChange) {
        Resources resources = context.getResources();
        final String titleApp = "《" + data.getName() + "》";
        String tip = titleApp + resources.getString(R.string.gift_expired);
        String content = titleApp + resources.getString(R.string.gift_about_to_expired);

        String page = String.format("%s", "appdetail");
        // The name is percent-encoded with Uri.encode so spaces or & in it cannot split the query;
        // appId and the package id are appended as they are.
        String uri = "mumu://store/" + page + "/" + data.getAppId() + "?" + "mumuresourcename=" + Uri.encode(data.getName()) + "&channel_id=" + pkg.getId() + "&from=礼包推送";
        Uri u = Uri.parse(uri);
        Intent intent = new Intent();
        intent.setData(u);
        intent.setPackage(context.getPackageName());
        intent.putExtra("from", 1);
        intent.putExtra("ntfy_type", "gift");
        // Request code 1 with FLAG_UPDATE_CURRENT means a later PendingIntent matching this intent
        // replaces its extras; FLAG_IMMUTABLE is given because Android 12 and later require a
        // mutability flag.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Here autoChange is passed in configure's vibrate position and false in its autoChange
        // position, so the gift notification's priority follows autoChange and its small icon is
        // always the main logo.
        return configure(resources, builder, tip, content, contentIntent, largeIcon, autoChange, false);
    }

    /**
     * Builds the release notification for a list of apps; firstTime picks between the two title
     * and body strings, and the body lists as many app names as fit the estimated line width.
     */
    public static NotificationCompat.Builder buildReleaseNotification(Context context, NotificationCompat.Builder builder, List<AppData> list, Bitmap largeIcon, boolean autoChange, boolean firstTime) {
        Resources resources = context.getResources();
        String tip;
        if (firstTime) {
            tip = resources.getString(R.string.app_released_0);
        } else {
            tip = resources.getString(R.string.app_released_1);
        }
        // Estimates how many name characters fit: 98% of screen width, minus two margins, the
        // small icon width and the version gap, minus a reserve of 19 text sizes, divided by the
        // text size. For example with a 1080 px screen, space 80 and text size 14: (1058.4 - 80 -
        // 266) / 14 ≈ 50.9, truncated to 50.
        float space = resources.getDimensionPixelSize(R.dimen.margin) * 2 + resources.getDimensionPixelSize(R.dimen.notification_upgrade_small_width) + resources.getDimensionPixelSize(R.dimen.s_text_version_gap);
        float itemSpace = resources.getDimension(R.dimen.text_my_appointment_app_name) * 19;
        float width = resources.getDisplayMetrics().widthPixels * 0.98f;
        int textLen = (int)((width - space - itemSpace)/resources.getDimension(R.dimen.text_my_appointment_app_name));

        String content;
        String apps = joinAppNames(list, textLen);
        if (firstTime) {
            content = resources.getString(R.string.app_released_text_0, apps);
        } else {
            content = resources.getString(R.string.app_released_text_1, apps);
        }

        Intent intent;
        // A non-empty list opens the detail page of its first app; a null or empty list opens the
        // appointment list instead, and joinAppNames then yields an empty name string.
        if (list != null && !list.isEmpty()) {
            intent = AppDetailNavigator.createAppDetailIntent(context, list.get(0));
        } else {
            intent = AppDetailNavigator.createMyAppointmentIntent(context);
        }
        intent.putExtra("from", 1);
        intent.putExtra("ntfy_type", "release");
        // Request code 0 keeps this PendingIntent apart from the gift and upgrade ones, which both
        // use 1.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        return configure(resources, builder, tip, content, contentIntent, largeIcon, autoChange, false);
    }

    /**
     * Builds the upgrade notification asynchronously: the title says game or app, the body lists
     * the names that fit, and a custom view shows one thumbnail per loaded icon. The result
     * reaches callback only after the count of finished icon requests equals the list size; with
     * an empty list no request starts and callback is never called. list must not be null.
     */
    public static void showUpgradeNotification(Context context, NotificationCompat.Builder builder, final List<AppData> list, Bitmap largeIcon, boolean autoChange, final NotificationCallback callback) {
        boolean isGame = false;
        // Any app with type 1 switches the wording to the game string; the loop stops at the first
        // match.
        for (int i = 0, size = list.size(); i < size; ++i) {
            int type = list.get(i).getAppType();
            if (type == 1) {
                isGame = true;
                break;
            }
        }

        final Resources resources = context.getResources();
        String appType = (isGame ? resources.getString(R.string.app_type_game) : resources.getString(R.string.app_type_app));

        String tip = resources.getString(R.string.update_tip, appType);
        float space = resources.getDimensionPixelSize(R.dimen.margin) * 2 + resources.getDimensionPixelSize(R.dimen.notification_upgrade_small_width) + resources.getDimensionPixelSize(R.dimen.s_text_version_gap);
        // Same width estimate as in buildReleaseNotification, but with the upgrade text size and a
        // reserve of 15 text sizes instead of 19.
        float itemSpace = resources.getDimension(R.dimen.notification_upgrade_upgrade_app_text) * 15;
        float width = resources.getDisplayMetrics().widthPixels * 0.98f;
        int textLen = (int)((width - space - itemSpace)/resources.getDimension(R.dimen.notification_upgrade_upgrade_app_text));

        String apps = joinAppNames(list, textLen);
        final String content = resources.getString(R.string.notification_upgrade_content, appType, apps);

        Intent intent = AppDetailNavigator.createAppManageIntent(context);
        intent.putExtra("from", 1);
        intent.putExtra("ntfy_type", "upgrade");
        PendingIntent contentIntent = PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        final Context applicationContext = context.getApplicationContext();
        // Number of icon requests to wait for; it equals the list size, duplicates included.
        int dimension = list.size();
        final int imageSize = context.getResources().getDimensionPixelSize(R.dimen.notification_upgrade_small_width);
        // Single-element array so the anonymous targets can increment a shared counter; a captured
        // local int could not be changed from inside them.
        final int[] loadedCount = new int[1];
        // Receives only successfully loaded bitmaps, in the order their loads finish, which need
        // not match the list order.
        final List<Bitmap> icons = new ArrayList<>(dimension);
        for (final AppData data : list) {
            // The notification is posted once every icon has either loaded or failed.
            SimpleTarget<Bitmap> target = new SimpleTarget<Bitmap>(imageSize, imageSize) {
                // Records a loaded icon and, when this is the last finished request, configures
                // the builder, builds the custom view and delivers the notification.
                public void addBitmap(Bitmap icon, Transition<? super Bitmap> transition) {
                    icons.add(icon);
                    // Pre-increment compares the count after this completion; e.g. with 3 apps the
                    // third finished request, success or failure, is the one that builds the
                    // notification.
                    if (++loadedCount[0] == dimension) {
                        final String packageName = applicationContext.getPackageName();

                        // Here autoChange fills configure's vibrate slot and true its autoChange
                        // slot, so the small icon is the monogram whenever largeIcon is non-null.
                        NotificationHelper.build(resources, builder, tip, content, contentIntent, largeIcon, autoChange, true);

                        int size = icons.size();

                        RemoteViews bigView = new RemoteViews(packageName, R.layout.notification_upgrade);
                        bigView.setTextViewText(R.id.nu_txt, content);
                        for (int i = 0; i < size; ++i) {
                            Bitmap bitmap = icons.get(i);
                            // The first thumbnail uses its own layout and the rest share another;
                            // each small view is appended into nu_layout of the big view.
                            RemoteViews smallView = new RemoteViews(packageName, (i == 0 ? R.layout.notification_upgrade_small_first : R.layout.notification_upgrade_small));
                            smallView.setImageViewBitmap(R.id.nus_icon, bitmap);
                            bigView.addView(R.id.nu_layout, smallView);
                        }

                        // The custom view replaces the standard collapsed content, while the title
                        // and text set by configure remain on the builder.
                        builder.setCustomContentView(bigView);
                        callback.onNotification(builder.build());
                    }
                }

                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    addBitmap(resource, transition);
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    // A failed load adds nothing to icons but still counts, so the view shows
                    // fewer thumbnails than apps instead of waiting forever; the block below
                    // repeats addBitmap's completion step.
                    super.onLoadFailed(errorDrawable);
                    if (++loadedCount[0] == dimension) {
                        final String packageName = applicationContext.getPackageName();

                        NotificationHelper.build(resources, builder, tip, content, contentIntent, largeIcon, autoChange, true);

                        int size = icons.size();
                        RemoteViews bigView = new RemoteViews(packageName, R.layout.notification_upgrade);
                        bigView.setTextViewText(R.id.nu_txt, content);
                        for (int i = 0; i < size; ++i) {
                            Bitmap icon = icons.get(i);
                            RemoteViews smallView = new RemoteViews(packageName, (i == 0 ? R.layout.notification_upgrade_small_first : R.layout.notification_upgrade_small));
                            smallView.setImageViewBitmap(R.id.nus_icon, icon);
                            bigView.addView(R.id.nu_layout, smallView);
                        }

                        builder.setCustomContentView(bigView);
                        callback.onNotification(builder.build());
                    }
                }
            };

            String iconUrl = data.getIcon();
            // The icon URL is rewritten to a thumbnail of imageSize by imageSize before loading,
            // matching the target's size.
            iconUrl = ImageLoadUtil.toThumbUrl(iconUrl, imageSize, imageSize);
            GlideWith.getRequests(applicationContext)
                    .asBitmap()
                    .load(iconUrl)
                    .into(target);
        }
    }

    // Joins names as 《name》、《name》 within the given length budget, ending with 等 when it runs out.
    private static String joinAppNames(List<AppData> list, int limit) {
        if (list == null) {
            return "";
        }

        // Six characters per entry is only the initial capacity; the buffer grows as needed.
        StringBuilder buf = new StringBuilder(list.size() * 6);
        boolean append = false;
        for (AppData data : list) {
            String name = data.getName();
            // Each name costs its length plus 3, for the two brackets and the separator. With
            // limit 10 and names AB and CDE: AB leaves 5 and is added, CDE drives it to -1, so the
            // result is 《AB》等.
            limit -= (name.length() + 3);
            if (limit >= 0) {
                buf.append('《');
                buf.append(name);
                buf.append('》');
                buf.append('、');
                append = true;
            } else {
                // Drops the trailing 、 before appending 等; if not even the first name fits, the
                // result is just 等.
                if (append) {
                    int len = buf.length();
                    if (len > 0) {
                        buf.deleteCharAt(len - 1);
                    }
                }
                buf.append('等');
                append = false;
                break;
            }
        }
        // When every name fits, only the final 、 is removed; an empty list returns an empty
        // string.
        if (append) {
            int len = buf.length();
            if (len > 0) {
                buf.deleteCharAt(len - 1);
            }
        }

        return buf.toString();
    }

    /**
     * Returns null when context is null; otherwise makes sure the "default" channel exists and
     * returns a builder bound to it, and an exception while creating the channel is printed and
     * ignored.
     */
    public static NotificationCompat.Builder createBuilder(Context context) {
        if(context == null) return null;
            try {
                    createChannel(context,"default");
            } catch (Exception e) {
                    e.printStackTrace();
            }
        return new NotificationCompat.Builder(context, "default");
    }

    private static void createChannel(Context context,String channelId){
        // Channels exist only from API 26; on older versions nothing is created and the builder's
        // channel id has no effect.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            if(context!=null){
                NotificationChannel channel = buildChannel(channelId,"Default Channel");
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if(channel!=null) notificationManager.createNotificationChannel(channel);
            }
        }
    }

    private static NotificationChannel buildChannel(String channel,CharSequence name){
        NotificationChannel channelObj = null;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            // IMPORTANCE_HIGH, public lockscreen visibility and vibration apply to everything
            // posted on this channel; Android keeps these settings once the channel exists, so
            // later changes here do not reach a channel already created.
            channelObj = new NotificationChannel(channel, name, NotificationManager.IMPORTANCE_HIGH);
            channelObj.setDescription("this is default channel!");
            channelObj.enableVibration(true);
            channelObj.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        }
        return channelObj;
    }

    /**
     * Receives the finished notification from showUpgradeNotification's asynchronous path; posting
     * it is left to the implementer.
     */
    interface NotificationCallback {
        void onNotification(Notification notification);
    }

    // Returns the current index and advances it, falling back to 2 once it has passed 7.
    public static int nextCycle() {
        int index = nextIconIndex;
        ++nextIconIndex;
        // Trace from 7: returns 7 and stores 8; the next call reads 8, resets the counter to 2 and
        // returns 2; the call after that also returns 2 before counting up again.
        if(index > 7){
            index = 2;
            nextIconIndex = 2;
        }
        return index;
    }
}
