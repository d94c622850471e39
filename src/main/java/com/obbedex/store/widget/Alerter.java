/*
 * A dialog set up through chained setters that store a title, a message and two button labels with
 * listeners. onCreate later inflates the layout, binds the views through ButterKnife and copies
 * the stored values into them. Each button calls its listener, then dismisses the dialog.
 */
package com.obbedex.store.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import butterknife6.ButterKnife;

import com.obbedex.store.R;

public class Alerter extends Dialog {

	TextView titleView;
	TextView messageView;
	TextView cancelView;
	TextView okView;

	private String title;
	private String message;
	private String cancelText;
	private String okText;
	private DialogInterface.OnClickListener cancelListener;
	private DialogInterface.OnClickListener okListener;

	public Alerter(Context context) {
		super(context);
	}

	/**
	 * The stored values are read only in onCreate, so setters called after the dialog is first
	 * created don't change the views on screen.
	 */
	public Alerter setAlertTitle(String title) {
		this.title = title;
		return this;
	}

	public Alerter setAlertMessage(String message) {
		this.message = message;
		return this;
	}

	public Alerter setOkButton(String text, DialogInterface.OnClickListener listener) {
		this.okText = text;
		this.okListener = listener;
		return this;
	}

	public Alerter setCancelButton(String text, DialogInterface.OnClickListener listener) {
		this.cancelText = text;
		this.cancelListener = listener;
		return this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects feature requests once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.alerter);
		// A transparent window background lets only the layout's own background show.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		// Runs after setContentView so the bound views exist. Null stored values leave the
		// layout's own text in place.
		ButterKnife.inject(this);
		if (title != null) {
			titleView.setText(title);
		}
		if (message != null) {
			messageView.setText(message);
		}
		if (cancelText != null) {
			cancelView.setText(cancelText);
		}
		if (okText != null) {
			okView.setText(okText);
		}

		// Ok reports which = 0 and cancel reports 1 to its listener, and dismiss runs whether or
		// not a listener is set.
		okView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (okListener != null) {
					okListener.onClick(Alerter.this, 0);
				}
				Alerter.this.dismiss();
			}
		});
		cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cancelListener != null) {
					cancelListener.onClick(Alerter.this, 1);
				}
				Alerter.this.dismiss();
			}
		});
	}

}
