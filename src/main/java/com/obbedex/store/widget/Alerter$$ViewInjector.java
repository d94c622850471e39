/*
 * Binds the four TextView fields of an Alerter from its inflated layout by resource id, and clears
 * them again on reset. Each lookup goes through the finder's required-view call and then a cast to
 * TextView, with the quoted field text passed along for the finder's messages.
 */
package com.obbedex.store.widget;

import android.view.View;
import android.widget.TextView;

import butterknife6.ButterKnife;

import com.obbedex.store.R;

public class Alerter$$ViewInjector<T extends Alerter>
		implements ButterKnife.Injector<T> {

	@Override
	public void inject(final ButterKnife.Finder finder, final T target, Object source) {
		target.titleView =
				((TextView) finder.castView((View) finder.findRequiredView(source,
						R.id.title, "field 'mTitle'"),
						R.id.title, "field 'mTitle'"));
		target.messageView =
				((TextView) finder.castView((View) finder.findRequiredView(source,
						R.id.message, "field 'mMessage'"),
						R.id.message, "field 'mMessage'"));
		target.cancelView =
				((TextView) finder.castView((View) finder.findRequiredView(source,
						R.id.cancel, "field 'mCancel'"),
						R.id.cancel, "field 'mCancel'"));
		target.okView =
				((TextView) finder.castView((View) finder.findRequiredView(source,
						R.id.ok, "field 'mOk'"),
						R.id.ok, "field 'mOk'"));
	}

	/**
	 * Nulls the bindings so the target no longer references the views.
	 */
	@Override
	public void reset(T target) {
		target.titleView = null;
		target.messageView = null;
		target.cancelView = null;
		target.okView = null;
	}
}
