/*
 * Fills the seven view fields of a MyAppointmentAdapter.MyAppointmentHolder from an inflated
 * appointment row, and clears them again on unbind. The constructor looks up each id through
 * ButterKnife's required-view helper, which fails when a view is missing or is not of the
 * requested type, including the custom LabelView and AppButton. unbind clears target before
 * nulling the fields, so a second call hits the null check and throws instead of repeating the
 * work.
 */
package com.obbedex.store.user.appointment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obbedex.store.R;
import com.obbedex.store.view.AppButton;
import com.obbedex.store.view.LabelView;

public class MyAppointmentAdapter$MyAppointmentHolder_ViewBinding implements Unbinder {
    private MyAppointmentAdapter.MyAppointmentHolder target;

    public MyAppointmentAdapter$MyAppointmentHolder_ViewBinding(MyAppointmentAdapter.MyAppointmentHolder target, View source) {
        this.target = target;

        target.mIconIv = Utils.findRequiredViewAsType(source, R.id.iv_icon, "field 'mIconIv'", ImageView.class);
        target.mNameTv = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'mNameTv'", TextView.class);
        target.mScoreTv = Utils.findRequiredViewAsType(source, R.id.tv_score, "field 'mScoreTv'", TextView.class);
        target.mLabelView = Utils.findRequiredViewAsType(source, R.id.label_view, "field 'mLabelView'", LabelView.class);
        target.mAppButton = Utils.findRequiredViewAsType(source, R.id.app_btn, "field 'mAppButton'", AppButton.class);
        target.mGarbageIv = Utils.findRequiredViewAsType(source, R.id.iv_garbage_can, "field 'mGarbageIv'", ImageView.class);
        target.mQrIv = Utils.findRequiredViewAsType(source, R.id.iv_qr, "field 'mQrIv'", ImageView.class);
    }

    @Override
    public void unbind() {
        MyAppointmentAdapter.MyAppointmentHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // From here on the binding holds no reference to the holder, even though the holder's
        // fields are nulled afterwards.
        this.target = null;

        target.mIconIv = null;
        target.mNameTv = null;
        target.mScoreTv = null;
        target.mLabelView = null;
        target.mAppButton = null;
        target.mGarbageIv = null;
        target.mQrIv = null;
    }
}
