/*
 * Turns a text view into a captcha button that runs a 60-second countdown and is enabled only
 * while its bound EditText holds text. A click goes through requestCaptcha, which starts the
 * countdown at once or first shows ConfirmDialog when the DialogConfig reports the protocol
 * unchecked. startCountdown needs bindInput and bind to have supplied the EditText and input
 * layout, and it does nothing without them. Text edits switch enablement while no countdown runs
 * and pass emptiness on to the timer. Detaching or calling reset cancels the timer.
 */
package com.obbedex.store.user.login.view;

import kotlin.Unit;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.obbedex.store.R;
import com.obbedex.store.user.login.CaptchaTimer;
import com.obbedex.store.user.login.ConfirmDialog;
import com.obbedex.store.user.login.DialogConfig;
import com.obbedex.store.user.login.ScreenAdapter;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

public class MuMuCaptchaButton extends AppCompatTextView {
    /**
     * Null until the first countdown starts, so every use checks it first; each startCountdown
     * assigns a new timer.
     */
    private CaptchaTimer countDownTimer;
    /**
     * Supplied by bind and called from the timer's finish through notifyCaptchaListener; may be
     * null.
     */
    private CaptchaTimer.TimeoutCallback mCallback;
    private EditText mEditText;
    private MuMuLoginInputLayout mInput;
    private DialogConfig mDialogConfig;

    public MuMuCaptchaButton(Context context, @Nullable AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    void requestCaptcha() {
        DialogConfig loginPageCallback = this.mDialogConfig;
        // With no bound DialogConfig, login counts as ready and the countdown starts without
        // the privacy dialog.
        if (loginPageCallback != null ? loginPageCallback.isProtocolChecked() : true) {
            startCountdown();
        } else {
            // Ask for the privacy confirmation first; the countdown starts once it is accepted
            ConfirmDialog.showConfirmDialog(getContext(), this.mDialogConfig, () -> onLoginCheckDone());
        }
    }

    private void startCountdown() {
        MuMuLoginInputLayout muMuLoginInputLayout;
        EditText editText = this.mEditText;
        if (editText == null) {
            return;
        }
        // Returns silently when the field is empty or bind has not set the input layout; the
        // layout is only read once the text is known to be non-empty.
        if (TextUtils.isEmpty(editText.getText().toString()) || (muMuLoginInputLayout = this.mInput) == null) {
            return;
        }
        muMuLoginInputLayout.prepareForInput();
        // The button stays disabled for the countdown, because onTextChanged leaves enablement
        // alone while the timer runs.
        setEnabledAndColor(false);
        // Runs for 60000 ms in 1000 ms steps, which is 60 ticks; when it finishes, the bound
        // TimeoutCallback is notified.
        this.countDownTimer = new CaptchaTimer(60000L, 1000L, this, new CaptchaTimer.TimeoutCallback() {
            @Override
            public final void onFinished() {
                MuMuCaptchaButton.this.notifyCaptchaListener();
            }
        });
        this.countDownTimer.start();
    }

    private void notifyCaptchaListener() {
        CaptchaTimer.TimeoutCallback timeoutCallback = this.mCallback;
        if (timeoutCallback != null) {
            timeoutCallback.onFinished();
        }
    }

    private void onCaptchaClick(View view) {
        requestCaptcha();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Returns null only to fit the Function0<Unit> return type of the dialog callback.
     */
    private Unit onLoginCheckDone() {
        // Runs once the confirm dialog is accepted, so the same empty-field and binding checks
        // still apply.
        startCountdown();
        return null;
    }

    /**
     * Does nothing before the first countdown; after that, a running timer is told whether the
     * field is now empty, and a stopped one restores the get-code label.
     */
    private void updateTimerState(boolean inputEmpty) {
        CaptchaTimer captchaTimer = this.countDownTimer;
        if (captchaTimer == null) {
            return;
        }
        if (captchaTimer.isRunning()) {
            this.countDownTimer.requestReset(inputEmpty);
        } else {
            setText(R.string.captcha_get_code);
        }
    }

    /**
     * Cancels any countdown and restores the label; enablement then follows the field's text, and
     * stays as it is if no EditText is bound.
     */
    public void reset() {
        CaptchaTimer captchaTimer = this.countDownTimer;
        if (captchaTimer != null) {
            captchaTimer.cancel();
        }
        setText(R.string.captcha_get_code);
        EditText editText = this.mEditText;
        if (editText != null) {
            Editable text = editText.getText();
            setEnabledAndColor(text != null && text.length() > 0);
        }
    }

    public void bind(MuMuLoginInputLayout muMuLoginInputLayout, DialogConfig loginPageCallback, CaptchaTimer.TimeoutCallback timeoutCallback) {
        this.mInput = muMuLoginInputLayout;
        this.mDialogConfig = loginPageCallback;
        this.mCallback = timeoutCallback;
    }

    public void bindInput(EditText editText) {
        this.mEditText = editText;
        // The starting state matches the current text, so an empty field leaves the button
        // disabled.
        setEnabledAndColor(!TextUtils.isEmpty(editText.getText()));
        editText.addTextChangedListener(new TextWatcher() {
            @Override // android.text.TextWatcher
            public void afterTextChanged(Editable editable) {
            }

            @Override // android.text.TextWatcher
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override // android.text.TextWatcher
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Enablement changes only while idle, so typing cannot re-enable the button during
                // a countdown.
                if (MuMuCaptchaButton.this.countDownTimer == null || !MuMuCaptchaButton.this.countDownTimer.isRunning()) {
                    MuMuCaptchaButton.this.setEnabledAndColor(!TextUtils.isEmpty(charSequence));
                }
                MuMuCaptchaButton.this.updateTimerState(TextUtils.isEmpty(charSequence));
            }
        });
    }

    @Override // android.view.View
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        CaptchaTimer captchaTimer = this.countDownTimer;
        if (captchaTimer != null) {
            // Stops the timer from ticking against a view that is no longer attached.
            captchaTimer.cancel();
        }
    }

    /**
     * Only the enabled state is set here; no color is applied.
     */
    public void setEnabledAndColor(boolean enabled) {
        setEnabled(enabled);
    }

    public MuMuCaptchaButton(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        ScreenAdapter.setScaledTextSize(this, 16);
        setText(R.string.captcha_get_code);
        setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View view) {
                MuMuCaptchaButton.this.onCaptchaClick(view);
            }
        });
    }
}
