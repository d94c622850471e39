/*
 * Polls a condition on a Handler until it holds or a timeout passes. Subclasses supply isSatisfied
 * and onSatisfied and may override onTimeout. The constructor checks the condition immediately and
 * then rechecks it every interval milliseconds.
 */
package com.obbedex.store.utils;

import android.os.Handler;
import android.os.SystemClock;

public class TimeUtil {
    public static abstract class WaitFor {
        public abstract boolean isSatisfied();
        public abstract void onSatisfied();
        public void onTimeout() {};

        private long startTime;
        private long interval;
        private long timeout;

        public WaitFor(long interval) {
            // The default timeout is 10 seconds.
            this(interval, 10 * 1000);
        }

        public WaitFor(final long interval, final long timeout) {
            this.startTime = SystemClock.elapsedRealtime();
            this.interval = interval;
            this.timeout = timeout;

            // A Handler created this way is bound to the constructing thread's Looper, so the
            // object must be built on a looper thread, and all checks run there.
            final Handler handler = new Handler();
            // The one-element array lets the runnable refer to itself when it reposts.
            final Runnable [] task = { null };
            task[0] = new Runnable() {
                @Override
                public void run() {
                    if (WaitFor.this.isSatisfied()) {
                        WaitFor.this.onSatisfied();
                    } else if (startTime + WaitFor.this.timeout < SystemClock.elapsedRealtime()) {
                        WaitFor.this.onTimeout();
                    } else {
                        handler.postDelayed(task[0], interval);
                    }
                }
            };

            // The first check runs synchronously inside this constructor, before the subclass
            // constructor body runs, so isSatisfied and onSatisfied may be called before subclass
            // fields are set.
            task[0].run();
        }
    }
}
