/*
 * Binds the dialog's QR image view and makes taps on the dialog container close the dialog, with
 * reset clearing the view binding.
 */
package com.obbedex.store.widget;

import android.view.View;

import butterknife6.ButterKnife;
import butterknife6.internal.DebouncingOnClickListener;

import com.obbedex.store.R;

public class ViewQrCodeDialog$$ViewInjector<T extends com.obbedex.store.widget.ViewQrCodeDialog> implements ButterKnife.Injector<T> {
    @Override
    public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with the given description when the id is missing, so the dialog
        // layout must contain both ids.
        view = finder.findRequiredView(source, R.id.qr_code, "field 'mQrCodeView'");
        target.qrCodeView = finder.castView(view, R.id.qr_code, "field 'mQrCodeView'");
        view = finder.findRequiredView(source, R.id.dialog_container, "method 'onContainerClicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                    View p0
            ) {
                target.close();
            }
        });
    }

    @Override public void reset(T target) {
        target.qrCodeView = null;
    }
}
