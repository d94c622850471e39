/*
 * Lists an app's snapshots in a RecyclerView, showing type 1 as an image and type 2 as a video
 * cover with a play icon. setSourceSize derives the widths that every row uses, setSnapshots swaps
 * the list and redraws, and SnapshotHolder reads both through the outer instance. Tapping an image
 * opens ViewImageDialog over the image entries only; tapping a video opens VideoDialogFragment
 * with its URL.
 */
package com.obbedex.store.appdetail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obbedex.store.R;
import com.obbedex.store.data.Snapshot;
import com.obbedex.store.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class SnapshotAdapter extends RecyclerView.Adapter<SnapshotAdapter.SnapshotHolder> {
    private List<Snapshot> snapshots;
    /**
     * Set only by setSourceSize; until it runs, imageWidth and videoWidth stay 0.
     */
    private int containerWidth;

    private float aspectRatio;
    private int sourceWidth;
    private int sourceHeight;

    private int imageWidth;
    private int videoWidth;

    Fragment fragment;

    public SnapshotAdapter(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the snapshot's type, but onCreateViewHolder ignores it and inflates one
        // layout for every row, leaving bind to pick the look.
        return snapshots.get(position).getType();
    }

    @Override
    public SnapshotHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SnapshotHolder(LayoutInflater.from(parent.getContext()), parent);
    }

    @Override
    public void onBindViewHolder(SnapshotHolder holder, int position) {
        holder.bind(snapshots.get(position));
    }

    @Override
    public int getItemCount() {
        return snapshots == null ? 0 : snapshots.size();
    }

    class SnapshotHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        Snapshot snapshot;

        @BindView(R.id.iv_image)
        ImageView mImageView;
        @BindView(R.id.iv_play)
        ImageView mPlayIv;

        public SnapshotHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.item_app_snapshot, parent, false));
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Types other than 1 and 2 do nothing on tap.
            switch (snapshot.getType()) {
                case 1:
                    showImageViewer(v);
                    break;
                case 2:
                    openVideo(v);
                    break;
            }
        }

        public void showImageViewer(View v) {
            // Collects only images so the viewer pages past videos; indexOf then finds the tapped
            // entry, and a miss of -1 is reset to 0 by the dialog.
            int length = SnapshotAdapter.this.snapshots.size();
            List<Snapshot> images = new ArrayList<>(length);
            for (int i = 0; i < length; i++) {
                Snapshot s = SnapshotAdapter.this.snapshots.get(i);
                if (s.isImage()) {
                    images.add(s);
                }
            }
            int position = images.indexOf(snapshot);
            ViewImageDialog imageDialog = new ViewImageDialog(v.getContext(), SnapshotAdapter.this.sourceWidth, SnapshotAdapter.this.sourceHeight,
                    SnapshotAdapter.this.aspectRatio, images, position);
            imageDialog.show();
        }

        public void openVideo(View v) {
            VideoDialogFragment d = new VideoDialogFragment();
            Bundle args = new Bundle();
            args.putString("url", snapshot.getUrl());
            d.setArguments(args);
            // The clicked view's context must be a FragmentActivity, or this cast throws
            // ClassCastException.
            d.showDialog(((FragmentActivity) v.getContext()).getSupportFragmentManager());
        }

        public void bind(Snapshot snapshot) {
            this.snapshot = snapshot;
            // The cast needs the image to sit in a RelativeLayout in item_app_snapshot; the params
            // are changed in place, so requestLayout is needed for the new width to show.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mImageView.getLayoutParams();
            switch (this.snapshot.getType()) {
                case 1:
                    params.width = SnapshotAdapter.this.imageWidth;
                    mImageView.requestLayout();
                    ImageLoader.loadImageForFragment(SnapshotAdapter.this.fragment, this.snapshot.getUrl(), mImageView);
                    mPlayIv.setVisibility(View.GONE);
                    break;
                case 2:
                    params.width = SnapshotAdapter.this.videoWidth;
                    mImageView.requestLayout();
                    ImageLoader.loadImageForFragment(SnapshotAdapter.this.fragment, this.snapshot.getCoverUrl(), mImageView);
                    mPlayIv.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    public void setSnapshots(List<Snapshot> snapshots) {
        this.snapshots = snapshots;
        // Redraws every row because no finer change is known; a null list shows no rows.
        notifyDataSetChanged();
    }

    public void setSourceSize(int containerWidth, int sourceWidth, int sourceHeight) {
        this.sourceWidth = sourceWidth;
        this.sourceHeight = sourceHeight;
        // Example: containerWidth 100 with a 1080 by 1920 source gives aspectRatio 0.5625,
        // imageWidth 56 after truncation and videoWidth 167.
        this.aspectRatio = (float) sourceWidth / sourceHeight;
        this.containerWidth = containerWidth;
        this.imageWidth = (int) (this.containerWidth * this.aspectRatio);
        this.videoWidth = (int) (this.containerWidth * 1.67f);
    }
}
