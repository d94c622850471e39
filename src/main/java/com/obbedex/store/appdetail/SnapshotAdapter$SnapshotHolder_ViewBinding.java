/*
 * Attaches the image view and the play-icon overlay of one snapshot row to
 * SnapshotAdapter.SnapshotHolder, and unbind clears them again.
 */
package com.obbedex.store.appdetail;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obbedex.store.R;

public class SnapshotAdapter$SnapshotHolder_ViewBinding implements Unbinder {
    private SnapshotAdapter.SnapshotHolder target;

    public SnapshotAdapter$SnapshotHolder_ViewBinding(SnapshotAdapter.SnapshotHolder target, View source) {
        this.target = target;

        // Both ids must exist in the row layout as ImageViews, or the lookup throws naming the
        // field.
        target.mImageView = Utils.findRequiredViewAsType(source, R.id.iv_image, "field 'mImageView'", ImageView.class);
        target.mPlayIv = Utils.findRequiredViewAsType(source, R.id.iv_play, "field 'mPlayIv'", ImageView.class);
    }

    @Override
    public void unbind() {
        SnapshotAdapter.SnapshotHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Nulling the target first makes a second unbind throw.
        this.target = null;

        target.mImageView = null;
        target.mPlayIv = null;
    }
}
