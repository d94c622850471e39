package com.obbedex.store.widget;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.obbedex.store.widget.searchbar.R;

public class Alerter$$ViewInjector<T extends Alerter>
		implements ButterKnife.Injector<T> {

	@Override
	public void inject(final ButterKnife.Finder finder, final T target, Object source) {
		// Each view is looked up by id in source and cast to TextView. The quoted field name
		// labels failures.
		target.titleView =
				((TextView) finder.a((View) finder.a(source,
						R.id.title, "field 'mTitle'"),
						R.id.title, "field 'mTitle'"));
		target.messageView =
				((TextView) finder.a((View) finder.a(source,
						R.id.message, "field 'mMessage'"),
						R.id.message, "field 'mMessage'"));
		target.cancelView =
				((TextView) finder.a((View) finder.a(source,
						R.id.cancel, "field 'mCancel'"),
						R.id.cancel, "field 'mCancel'"));
		target.okView =
				((TextView) finder.a((View) finder.a(source,
						R.id.ok, "field 'mOk'"),
						R.id.ok, "field 'mOk'"));
	}

	@Override
	public void reset(T target) {
		// Drops all four view references held by the dialog.
		target.titleView = null;
		target.messageView = null;
		target.cancelView = null;
		target.okView = null;
	}
}
