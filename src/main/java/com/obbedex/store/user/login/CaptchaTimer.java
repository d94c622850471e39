/*
 * Runs a captcha countdown on a TextView: each tick shows the whole seconds left, and the finish
 * restores the "get code" text and re-enables the view. requestReset marks a running countdown so
 * that its finish skips the TimeoutCallback and may leave the view disabled. start clears those
 * marks before each run. cancel stops the countdown without any of the finish handling.
 */
package com.obbedex.store.user.login;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

import app.install.track.SensorTrackHelper;

import com.obbedex.store.R;
import com.obbedex.store.user.login.view.MuMuCaptchaButton;

public class CaptchaTimer {

    /**
     * Invoked only from onFinish, and only when no reset was requested during the run.
     */
    private final TimeoutCallback listener;
    private final CountDownTimer timer;

    private boolean running = false;
    /**
     * Set by requestReset while running, read by onFinish and cleared again by onFinish, start and
     * cancel.
     */
    private boolean pendingReset = false;
    private boolean resetEnabled = false;

    public CaptchaTimer(long millisInFuture, long countDownInterval, final TextView textView, TimeoutCallback onFinish) {
        this.listener = onFinish;

        timer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (textView == null) return;
                // Integer division truncates, so 59,400 ms left shows as "59".
                final String remaining = String.valueOf(millisUntilFinished / 1000L);

                final Context context = textView.getContext();
                if (context == null) return;
                final String text = context.getString(R.string.captcha_countdown);
                textView.setText(String.format(text, remaining));
            }

            @Override
            public void onFinish() {
                running = false;
                if (textView != null) {
                    if (textView instanceof MuMuCaptchaButton) {
                        final MuMuCaptchaButton button = ((MuMuCaptchaButton) textView);
                        // The button ends disabled only when requestReset(true) was called during
                        // the run; requestReset(false) or no reset re-enables it.
                        button.setEnabledAndColor(pendingReset && resetEnabled ? false : true);
                        if (textView.isEnabled()) {
                            // The event fires only when the button ended enabled; its validity
                            // property is always the fixed value 120.
                            SensorTrackHelper.trackEvent("VerificationFlush", SensorTrackHelper.buildSinglePropJson("verification_code_validity", 120));
                        }
                    } else {
                        textView.setEnabled(pendingReset && resetEnabled ? false : true);
                    }

                    // Both branches set the same text; the only difference is that the callback is
                    // skipped when a reset was requested.
                    if (pendingReset) {
                        textView.setText(R.string.captcha_get_code);
                    } else {
                        textView.setText(R.string.captcha_get_code);
                        if (listener != null) {
                            listener.onFinished();
                        }
                    }

                    // These flags are cleared only when textView is non-null; with a null view
                    // they stay set until the next start or cancel.
                    pendingReset = false;
                    resetEnabled = false;
                }
            }
        };
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Clearing the flags first keeps a reset request from an earlier run from affecting this one;
     * returning this allows new CaptchaTimer(...).start().
     */
    public CaptchaTimer start() {
        pendingReset = false;
        running = true;
        resetEnabled = false;
        timer.start();
        return this;
    }

    /**
     * CountDownTimer.cancel does not run onFinish, so the text and enabled state are not restored
     * and the callback is not called.
     */
    public void cancel() {
        running = false;
        pendingReset = false;
        resetEnabled = false;
        timer.cancel();
    }

    public void requestReset(boolean enabled) {
        // Requests made while no countdown is running are ignored.
        if (running) {
            pendingReset = true;
            resetEnabled = enabled;
        }
    }

    public interface TimeoutCallback {
        void onFinished();
    }
}
