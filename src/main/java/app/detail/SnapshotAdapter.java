/*
 * Feeds a RecyclerView of app-detail media cards, each showing one Snapshot either as a loaded
 * image or as a cover with a play button. setSnapshots supplies the list and a preferred item
 * width, then refreshes every item. setImageSize supplies the preview dimensions and the wider
 * width for non-image items; until it runs, that width is 0. Card width comes from getItemWidth,
 * which falls back to a width computed from the parent when the first holder is created. Each
 * holder resizes its card, loads its picture, and on tap opens either a preview of all image
 * snapshots or a video dialog.
 */
package app.detail;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.obbedex.store.R;
import com.obbedex.store.appdetail.VideoDialogFragment;
import com.obbedex.store.data.Snapshot;
import com.obbedex.store.recommend.view.AppDetailScrollView;
import com.obbedex.store.recommend.view.HoverScaleViewImpl;
import com.obbedex.store.user.login.ViewHelper;
import com.obbedex.store.util.ImageLoadUtil;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The list is a raw List of Snapshot objects, so every read casts its element.
 */
public class SnapshotAdapter extends RecyclerView.Adapter {
    private final AppDetailScrollView scrollView;
    private final int columnCount;
    private List snapshots;
    /**
     * Defaults to 1 and is replaced by the snapshot_card_margin dimension only when the scroll
     * view, its context and its resources are all non-null.
     */
    private int itemMargin = 1;
    /**
     * wideItemWidth, imageWidth, imageHeight and imageRatio stay 0 until setImageSize runs.
     */
    private int wideItemWidth;
    private int imageWidth;
    private int imageHeight;
    private float imageRatio;
    /**
     * itemWidth is the caller's width from setSnapshots. defaultItemWidth is computed once in
     * onCreateViewHolder and is used whenever itemWidth is 0 or negative.
     */
    private int itemWidth;
    private int defaultItemWidth;
    public SnapshotAdapter(AppDetailScrollView appDetailScrollView, int columnCount) {
        this.scrollView = appDetailScrollView;
        this.columnCount = columnCount;
        if (appDetailScrollView != null) {
            Context context = appDetailScrollView.getContext();
            if (context != null) {
                Resources resources = context.getResources();
                if (resources != null) {
                    this.itemMargin = resources.getDimensionPixelSize(R.dimen.snapshot_card_margin);
                }
            }
        }
    }

    private class SnapshotViewHolder extends RecyclerView.ViewHolder {
        private Snapshot snapshot;
        private HoverScaleViewImpl.HoverScaleImageView imageView;
        private ImageView playButton;
        
        public SnapshotViewHolder(LayoutInflater layoutInflater, ViewGroup viewGroup) {
            super(layoutInflater.inflate(R.layout.snap_shot_item_layout, viewGroup, false));
            initView(this.itemView, viewGroup.getResources());
        }

        /**
         * Asks both the card and its image to lay out again. Failures are printed and ignored.
         */
        private void relayout() {
            try {
                this.itemView.requestLayout();
                this.imageView.requestLayout();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Collects the image snapshots in list order and opens the preview at the tapped
         * snapshot's index within that filtered list. For example, with [video, image A, image B],
         * tapping B passes [A, B] and index 1. If the tapped snapshot is not in the filtered list,
         * indexOf gives -1.
         */
        public void showPreviewDialog(View view) {
            int size = SnapshotAdapter.this.snapshots.size();
            ArrayList<Snapshot> imageSnapshots = new ArrayList<Snapshot>(size);
            for (int i = 0; i < size; i++) {
                Snapshot snapshot = (Snapshot) SnapshotAdapter.this.snapshots.get(i);
                if (snapshot.isImage()) {
                    imageSnapshots.add(snapshot);
                }
            }
            new ImageDialog(view.getContext(), SnapshotAdapter.this.imageWidth,
                    SnapshotAdapter.this.imageHeight, SnapshotAdapter.this.imageRatio, imageSnapshots,
                    imageSnapshots.indexOf(this.snapshot)).show();
        }

        /**
         * Passes only the snapshot's url to the video dialog. The view's context is cast to
         * FragmentActivity to reach its fragment manager.
         */
        public void playVideo(View view) {
            VideoDialogFragment videoDialogFragment = new VideoDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putString("url", this.snapshot.getUrl());
            videoDialogFragment.setArguments(bundle);
            videoDialogFragment.showDialog(((FragmentActivity) view.getContext()).getSupportFragmentManager());
        }

        private void initView(View view, Resources resources) {
            if (view == null) {
                return;
            }
            this.imageView = view.findViewById(R.id.snap_shot_item_img);
            this.playButton = view.findViewById(R.id.play_video_btn);
            if (resources != null) {
                ViewHelper.applyOutline(view, resources, -1, 0.0f, resources.getDimensionPixelSize(R.dimen.snapshot_card_margin));
            }
            // A click with no bound snapshot only records tracking. Type 1 opens the image
            // preview, type 2 plays the video, and any other type again only records tracking.
            view.setOnClickListener(v -> {
                if (this.snapshot == null) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                int type = this.snapshot.getType();
                if (type == 1) {
                    showPreviewDialog(v);
                } else if (type == 2) {
                    playVideo(v);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
            HoverScaleViewImpl.HoverScaleImageView appImageView = this.imageView;
            // The image view registers with the shared scroll view for hover, so each holder
            // created adds one more listener there.
            if (appImageView != null) {
                appImageView.initViewImpl();
                AppDetailScrollView appDetailScrollView = SnapshotAdapter.this.scrollView;
                if (appDetailScrollView != null) {
                    appDetailScrollView.addHoverListener(this.imageView);
                }
            }
        }

        /**
         * Returns true when either the card's width or the image's width actually changed. Each
         * width is compared first, so an unchanged size sets no new layout params.
         */
        public boolean setItemWidth(int width) {
            if (this.imageView == null) {
                return false;
            }
            boolean result = false;
            try {
                ViewGroup.LayoutParams itemLp = this.itemView.getLayoutParams();
                if (itemLp != null && itemLp.width != width) {
                    itemLp.width = width;
                    this.itemView.setLayoutParams(itemLp);
                    result = true;
                }

                ViewGroup.LayoutParams imgLp = this.imageView.getLayoutParams();
                if (imgLp instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams marginLp = (ViewGroup.MarginLayoutParams) imgLp;
                    // The image fills the card minus its start and end margins. For example, a
                    // width of 400 with margins of 8 and 8 gives 384.
                    int newWidth = width - marginLp.getMarginStart() - marginLp.getMarginEnd();
                    if (newWidth != imgLp.width) {
                        imgLp.width = newWidth;
                        this.imageView.setLayoutParams(imgLp);
                        result = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        /**
         * Type 1 loads the snapshot url and type 2 loads the cover url, and each sets the play
         * button's visibility to its own value. Other types load nothing. Failures are printed and
         * ignored.
         */
        public void loadImage() {
            Snapshot snapshot = this.snapshot;
            if (snapshot == null || this.imageView == null) {
                return;
            }
            try {
                Context context = this.imageView.getContext();
                int type = snapshot.getType();
                if (type == 1) {
                    ImageLoadUtil.loadImage(snapshot.getUrl(), this.imageView);
                    ViewHelper.setVisibilitySafe(this.playButton, 8);
                } else if (type == 2) {
                    ImageLoadUtil.loadImage(snapshot.getCoverUrl(), this.imageView);
                    ViewHelper.setVisibilitySafe(this.playButton, 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * A null snapshot is still stored, replacing the previous one, so a later click on this
         * holder only records tracking.
         */
        public void bind(Snapshot snapshot, int width) {
            this.snapshot = snapshot;
            if (snapshot == null) {
                return;
            }
            // Non-image snapshots use the wider item width
            int newWidth = width;
            // For example, with wideItemWidth 501 a video item gets 501 however wide image items
            // are.
            if (!snapshot.isImage()) {
                newWidth = SnapshotAdapter.this.wideItemWidth;
            }
            // When a width changed, image loading and relayout are posted to the image view in
            // that order. When nothing changed, the image loads at once.
            if (setItemWidth(newWidth) && this.imageView != null) {
                this.imageView.post(() -> loadImage());
                this.imageView.post(() -> relayout());
            } else {
                loadImage();
            }
        }
    }
    @Override
    public int getItemViewType(int position) {
        // Returns the snapshot's own type as the view type. onCreateViewHolder ignores it, so
        // every type shares one layout.
        return ((Snapshot)this.snapshots.get(position)).getType();
    }
    @Override
    public int getItemCount() {
        List list = this.snapshots;
        return list == null ? 0 : list.size();
    }
    public int getColumnCount() {
        return this.columnCount;
    }
    /**
     * For example, setSnapshots(list, 0) makes image items use defaultItemWidth, while
     * setSnapshots(list, 240) makes them use 240.
     */
    public int getItemWidth() {
        int width = this.itemWidth;
        return width <= 0 ? this.defaultItemWidth : width;
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof SnapshotViewHolder) {
            ((SnapshotViewHolder)viewHolder).bind((Snapshot)this.snapshots.get(position), getItemWidth());
        }
    }
    @Override
    public SnapshotViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Computed only while still 0 or less, so the parent and column count of the first holder
        // created fix it for all later binds.
        if (this.defaultItemWidth <= 0) {
            this.defaultItemWidth = ViewHelper.calcItemWidthWithMargin(parent, this.columnCount, 3, 2);
        }
        LayoutInflater from = LayoutInflater.from(parent.getContext());
        return new SnapshotViewHolder(from, parent);
    }
    /**
     * imageRatio is a float division: setImageSize(b, 1080, 1920) gives 0.5625, and an imageHeight
     * of 0 gives infinity or NaN rather than an exception. wideItemWidth is baseWidth times 1.67,
     * truncated, so a baseWidth of 100 gives 167.
     */
    public void setImageSize(int baseWidth, int imageWidth, int imageHeight) {
        this.imageRatio = imageWidth / (float) imageHeight;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.wideItemWidth = (int) (baseWidth * 1.67f);
    }
    /**
     * Stores the given list reference and redraws all items. A null list gives zero items.
     */
    public void setSnapshots(List list, int itemWidth) {
        this.snapshots = list;
        this.itemWidth = itemWidth;
        notifyDataSetChanged();
    }
}
