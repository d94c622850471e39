/*
 * Shows a message dialog with up to two buttons, assembled by a Builder that gathers texts and
 * listeners in DialogParams and applies them in create. The constructor sets up a titleless layout
 * on a transparent window with the negative button hidden and the positive one visible; setButton
 * then shows a button and wires a click handler that dismisses the dialog, calls the listener with
 * the button constant and records the click. Builder setters resolve string resources through the
 * Builder's context right away.
 */
package com.obbedex.store.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.obbedex.store.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

public class MessageDialog extends Dialog {

    private Button positiveButton;
    private Button negativeButton;
    private TextView messageView;


    protected MessageDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.kk_message_dialog);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        messageView = findViewById(R.id.kk_content_view_id);
        negativeButton = findViewById(R.id.btn_negative_id);
        negativeButton.setVisibility(View.GONE);
        positiveButton = findViewById(R.id.btn_positive_id);
        positiveButton.setVisibility(View.VISIBLE);
    }

    /**
     * Only BUTTON_POSITIVE and BUTTON_NEGATIVE are handled; any other value does nothing. A null
     * listener still dismisses the dialog and tracks the click.
     */
    public void setButton(int whichButton, CharSequence text, OnClickListener listener) {
        switch (whichButton) {
            case BUTTON_POSITIVE:
                positiveButton.setVisibility(View.VISIBLE);
                positiveButton.setText(text);
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // dismiss() is called before the listener, so the listener runs with the
                        // dialog already closing.
                        dismiss();
                        if (listener != null) {
                            listener.onClick(MessageDialog.this, BUTTON_POSITIVE);
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
                break;
            case BUTTON_NEGATIVE:
                negativeButton.setVisibility(View.VISIBLE);
                negativeButton.setText(text);
                negativeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        if (listener != null) {
                            listener.onClick(MessageDialog.this, BUTTON_NEGATIVE);
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
                break;
        }
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
    }

    public static class DialogParams {

        public Context context;

        public boolean cancelable = true;

        public DialogInterface.OnCancelListener cancelListener;

        public CharSequence positiveText;

        public DialogInterface.OnClickListener positiveListener;

        public CharSequence negativeText;

        public DialogInterface.OnClickListener negativeListener;

        /**
         * create passes this to setMessage, so it fills the message view.
         */
        public CharSequence title;

    }

    public static class Builder {

        DialogParams params;

        public Builder(Context context) {
            params = new DialogParams();
            params.context = context;
        }


        /**
         * Builds a new dialog on each call. A button is set only when its text is non-empty, so
         * the negative button stays hidden without text while the positive one keeps the
         * visibility set in the constructor. A cancelable dialog is also canceled by touches
         * outside it; a non-cancelable one leaves that setting as is.
         */
        public MessageDialog create() {
            final MessageDialog dialog = new MessageDialog(params.context);

            dialog.setMessage(params.title);

            if (!TextUtils.isEmpty(params.negativeText)) {
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, params.negativeText, params.negativeListener);
            }

            if (!TextUtils.isEmpty(params.positiveText)) {
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, params.positiveText, params.positiveListener);
            }

            dialog.setCancelable(params.cancelable);
            if (params.cancelable) {
                dialog.setCanceledOnTouchOutside(true);
            }
            dialog.setOnCancelListener(params.cancelListener);
            return dialog;
        }


        /**
         * The resource id is resolved at once, so the Builder's context must be non-null.
         */
        public Builder setTitle(int txtResId) {
            params.title = params.context.getText(txtResId);
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            params.negativeText = params.context.getText(textId);
            params.negativeListener = listener;
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            params.positiveText = params.context.getText(textId);
            params.positiveListener = listener;
            return this;
        }

        /**
         * Each call creates and shows a new dialog; keep the returned one to dismiss it later.
         */
        public MessageDialog show() {
            MessageDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
