/*
 * Renders a mixed list of CardData as one of four card kinds chosen by each card's type. App info
 * goes to RecommendHolder2, small and big images load with rounded corners, and the rest become
 * text subject buttons. Subject buttons take their backgrounds from four colored layers built once
 * in the constructor and cycled by position. Picture and subject cards open their stored url
 * through AppDetailNavigator when clicked. Before that, they send an analytics event when the
 * url's first path segment is subject or appdetail. The item list starts empty, and setItems
 * replaces it by reference.
 */
package com.obbedex.store.recommend.recenthot;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.common.collect.ImmutableMap;
import com.obbedex.store.R;
import com.obbedex.store.base.AppDetailNavigator;
import com.obbedex.store.util.ImageLoader;
import com.obbedex.store.recommend.RecommendHolder2;
import com.obbedex.store.recommend.data.CardData;
import app.install.track.InstallTracker;

import java.util.ArrayList;
import java.util.List;

public class RecentHotListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Fragment host;
    /**
     * Solid rounded fills, one per color, shared by every subject button this adapter binds;
     * changing one recolors all buttons that use it.
     */
    public GradientDrawable blueDrawable = new GradientDrawable();
    public GradientDrawable yellowDrawable = new GradientDrawable();
    public GradientDrawable redDrawable = new GradientDrawable();
    public GradientDrawable greenDrawable = new GradientDrawable();
    /**
     * The same four fills in the fixed order blue, yellow, red, green, which sets the order of the
     * color cycle.
     */
    private Drawable[] colorDrawables = new Drawable[4];
    /**
     * Entry i stacks colorDrawables[i] underneath the shared button background.
     */
    public LayerDrawable[] layerDrawables = new LayerDrawable[4];
    private Drawable[] spareDrawables = new Drawable[2];
    private Drawable defaultBackground;
    List<CardData> items = new ArrayList<>();

    public RecentHotListAdapter(Fragment host) {
        this.host = host;
        initDrawables();
    }

    private void initDrawables() {
        // This one Drawable instance is placed on top in all four layers.
        defaultBackground = this.host.getResources().getDrawable(R.drawable.subject_btn_bg);
        blueDrawable.setColor(host.getResources().getColor(R.color.blue_subject));
        colorDrawables[0] = blueDrawable;
        yellowDrawable.setColor(host.getResources().getColor(R.color.yellow_subject));
        colorDrawables[1] = yellowDrawable;
        redDrawable.setColor(host.getResources().getColor(R.color.red_subject));
        colorDrawables[2] = redDrawable;
        greenDrawable.setColor(host.getResources().getColor(R.color.green_subject));
        colorDrawables[3] = greenDrawable;
        blueDrawable.setCornerRadius(host.getResources().getDimensionPixelOffset(R.dimen._12px));
        yellowDrawable.setCornerRadius(host.getResources().getDimensionPixelOffset(R.dimen._12px));
        redDrawable.setCornerRadius(host.getResources().getDimensionPixelOffset(R.dimen._12px));
        greenDrawable.setCornerRadius(host.getResources().getDimensionPixelOffset(R.dimen._12px));
        // 底色在下，按钮背景叠在上层
        for (int i = 0; i < colorDrawables.length; i++) {
            layerDrawables[i] = new LayerDrawable(new Drawable[]{colorDrawables[i], defaultBackground});
        }

    }

    private Drawable getLayerDrawable(int pos) {
        // Cycles colors by adapter position: positions 0, 1, 2 and 3 get blue, yellow, red and
        // green, and position 5 gets yellow again.
        return layerDrawables[pos % 4];
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // viewType comes from getItemViewType. Type 4 and any other value build a subject holder.
        switch (viewType) {
            case 1:
                return new RecommendHolder2(inflater, parent, host);
            case 2:
                return new SmallPicViewHolder(inflater, parent);
            case 3:
                return new BigPicViewHolder(inflater, parent);
            case 4:
            default:
                return new SubjectViewHolder(inflater, parent);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder's class, which matches the kind onCreateViewHolder built for
        // this position's type. Only RecommendHolder2 also receives the position.
        if (holder instanceof RecommendHolder2) {
            ((RecommendHolder2) holder).bind(items.get(position).getAppInfo(),position);
        } else if (holder instanceof SmallPicViewHolder) {
            ((SmallPicViewHolder) holder).bind(items.get(position).getImageUrl(), items.get(position).getUrl(), items.get(position).getTitle());
        } else if (holder instanceof BigPicViewHolder) {
            ((BigPicViewHolder) holder).bind(items.get(position).getImageUrl(), items.get(position).getUrl(), items.get(position).getTitle());
        } else {
            ((SubjectViewHolder) holder).bind(items.get(position).getTitle(), getLayerDrawable(position), items.get(position).getUrl());
        }
    }

    @Override
    public int getItemViewType(int position) {

        // Type 1 is app info, 2 is a small picture and 3 is a big picture. Any other type, such as
        // 0 or 5, falls back to the subject button, type 4.
        if (items.get(position).getType()== 1) return 1;
        if (items.get(position).getType() == 2) return 2;
        if (items.get(position).getType() == 3) return 3;

        return 4;

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public List<CardData> getItems() {
        return items;
    }

    public void setItems(List<CardData> items) {
        this.items = items;
    }



    /**
     * Declared static, unlike the two picture holders, because it needs nothing from the adapter;
     * its background arrives through bind.
     */
    static class SubjectViewHolder extends RecyclerView.ViewHolder {

        String url, name;

        @BindView(R.id.subject_name)
        TextView subjectName;

        public SubjectViewHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.recent_home_subject, parent, false));
            ButterKnife.bind(this, itemView);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // url and name are filled by bind, so a card bound with a null url ignores
                    // clicks.
                    if (url == null) return;

                    // Both trackers run, but at most one event is sent, since a path's first
                    // segment cannot be both subject and appdetail.
                    Uri uri = Uri.parse(url);
                    trackSubjectEntry(uri, name);
                    trackAppEntry(uri, name);
                    AppDetailNavigator.gotoUri(itemView.getContext(), uri, null, null);
                }
            });
        }


        public void bind(String title, Drawable drawable, String url) {
            this.url = url;
            this.name = title;
            subjectName.setText(title);
            // The same LayerDrawable instance is set on every button of that color.
            subjectName.setBackground(drawable);
        }
    }


    /**
     * Inner rather than static, so bind can reach the adapter's host for image loading.
     */
    class SmallPicViewHolder extends RecyclerView.ViewHolder {

        String url, name;

        @BindView(R.id.recent_hot_small_pic)
        ImageView imageView;

        public SmallPicViewHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.recent_home_small_pic, parent, false));
            ButterKnife.bind(this, itemView);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (url == null) return;

                    Uri uri = Uri.parse(url);
                    trackSubjectEntry(uri, name);
                    trackAppEntry(uri, name);
                    AppDetailNavigator.gotoUri(itemView.getContext(), uri, null, null);
                }
            });
        }

        public void bind(String pic, String url, String title) {
            this.url = url;
            this.name = title;
            // Loads the picture through the host fragment, rounding its corners with the same
            // _12px dimension the subject buttons use.
            ImageLoader.loadRounded(host, pic, imageView, host.getResources().getDimensionPixelOffset(R.dimen._12px));
        }
    }

    class BigPicViewHolder extends RecyclerView.ViewHolder {

        String url, name;
        @BindView(R.id.big_pic)
        ImageView mBigPic;

        public BigPicViewHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.recent_home_big_pic, parent, false));
            // The listener reads url and name only when clicked, so it does not depend on the view
            // binding below having run.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (url == null) return;
                    Uri uri = Uri.parse(url);
                    trackSubjectEntry(uri, name);
                    trackAppEntry(uri, name);
                    AppDetailNavigator.gotoUri(itemView.getContext(), uri, null, null);
                }
            });
            ButterKnife.bind(this, itemView);
        }

        public void bind(String pic, String url, String title) {
            this.url = url;
            this.name = title;
            ImageLoader.loadRounded(host, pic, mBigPic, host.getResources().getDimensionPixelOffset(R.dimen._12px));
        }
    }

    /**
     * Both trackers send the same event name and differ only in the key: the subject name here,
     * the app name in trackAppEntry.
     */
    private static void trackSubjectEntry(Uri uri, String subject) {
        if (isSubjectUri(uri))
            InstallTracker.sendEvent("点击专题入口", ImmutableMap.of("专题名字", subject));
    }

    private static void trackAppEntry(Uri uri, String app) {
        if (isAppDetailUri(uri))
            InstallTracker.sendEvent("点击专题入口", ImmutableMap.of("应用名字", app));
    }

    private static boolean isSubjectUri(Uri uri) {
        // Example: a uri with path /subject/abc yields the segments [subject, abc] and counts as a
        // subject. A uri with no path has no segments and returns false.
        List<String> paths = uri.getPathSegments();
        if (paths == null || paths.size() == 0) {
            return false;
        }
        return "subject".equals(paths.get(0));
    }

    private static boolean isAppDetailUri(Uri uri) {
        List<String> paths = uri.getPathSegments();
        if (paths == null || paths.size() == 0) {
            return false;
        }
        return "appdetail".equals(paths.get(0));
    }
}
