/*
 * Binds ViewImageDialog's views and click handlers in the ButterKnife style. inject looks up each
 * required view by id in the source, stores it in the dialog's package-private fields, and
 * attaches debouncing click listeners, which ignore rapid repeat clicks, that call the dialog's
 * methods. reset clears the stored view fields. The quoted strings only describe each binding for
 * the lookup's error message.
 */
package com.obbedex.store.widget;

import android.view.View;

import butterknife6.ButterKnife;
import butterknife6.internal.DebouncingOnClickListener;

import com.obbedex.store.R;

public class ViewImageDialog$$ViewInjector<T extends ViewImageDialog> implements ButterKnife.Injector<T> {

    @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The image view is both stored and clickable; its click goes to onImageClicked.
        view = finder.findRequiredView(source, R.id.image, "field 'mImageView' and method 'onImageClicked'");
        target.imageView = finder.castView(view, R.id.image, "field 'mImageView'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View v) {
                target.onImageClicked();
            }
        });
        // The container needs no castView because its field is a plain View.
        target.containerView = finder.findRequiredView(source, R.id.container, "field 'mContainerView' and method 'onContainerClicked'");
        target.containerView.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View v) {
                target.onContainerClicked();
            }
        });
        view = finder.findRequiredView(source, R.id.arrow_left, "field 'mArrowLeft' and method 'onArrowLeftClicked'");
        target.arrowLeft = finder.castView(view, R.id.arrow_left, "field 'mArrowLeft'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View v) {
                // Left-arrow clicks step back through the images; the right arrow below steps
                // forward.
                target.showPreviousImage();
            }
        });
        view = finder.findRequiredView(source, R.id.arrow_right, "field 'mArrowRight' and method 'onArrowRightClicked'");
        target.arrowRight = finder.castView(view, R.id.arrow_right, "field 'mArrowRight'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View v) {
                target.showNextImage();
            }
        });
        // The close button only gets a listener and is not stored, so reset has nothing to clear
        // for it.
        view = finder.findRequiredView(source, R.id.close, "method 'onCloseClicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View v) {
                target.close();
            }
        });
    }

    /**
     * Clears only the four stored fields; listeners already set stay on the views.
     */
    @Override public void reset(T target) {
        target.imageView = null;
        target.containerView = null;
        target.arrowLeft = null;
        target.arrowRight = null;
    }
}
