/*
 * Base for per-package states: entering stores this state on the PkgData, notifies listeners and
 * logs, and exiting clears it. handleMessage reports whether a message was handled. StateMachine
 * drives these hooks so that a package holds one state at a time.
 */
package com.obbedex.store.core.statemachine;

import android.os.Message;

import com.obbedex.store.PkgStateNotifier;
import com.obbedex.store.data.PkgData;
import com.obbedex.store.util.DebugLog;

public abstract class State {
    private String name;
    private int id;

    public State(String name, int id) {
        this.name = name;
        this.id = id;
    }


    /**
     * Subclasses overriding this should call super, because the state set here is what
     * StateMachine later reads for dispatch and transitions.
     */
    protected void enter(PkgData pkgData) {
        pkgData.setState(this);
        PkgStateNotifier.getInstance().notifyStateChanged(pkgData);
        DebugLog.logDebug("State", "enterState " + pkgData + " " + this);
    }

    /**
     * Returning false makes StateMachine.dispatchMessage raise UnhandleMsgError; this default
     * accepts every message silently.
     */
    protected boolean handleMessage(PkgData pkgData, Message message) {
        return true;
    }

    protected void exit(PkgData pkgData) {
        pkgData.setState(null);
        DebugLog.logDebug("State", "exitState " + pkgData + " " + this);
    }

    public int getId() {
        return id;
    }

    public String toString() {
        return name + "(" + id + ")";
    }


    /**
     * This is an inner class, not a static one, so it must be created through a State instance, as
     * in state.new UnhandleMsgError(...).
     */
    public class UnhandleMsgError extends Exception {
        private PkgData mPkgData;
        private int mMsg;

        public UnhandleMsgError(PkgData pkgData, int msg) {
            mPkgData = pkgData;
            mMsg = msg;
        }

        @Override
        public String toString() {
            return mPkgData + " is in " + mPkgData.getState() + ", can't handle msg:" + mMsg;
        }

        public UnhandleMsgError(String message, PkgData pkgData, int msg) {
            super(message);
            mPkgData = pkgData;
            mMsg = msg;
        }

        public UnhandleMsgError(String message, Throwable cause, PkgData pkgData, int msg) {
            super(message, cause);
            mPkgData = pkgData;
            mMsg = msg;
        }

        public UnhandleMsgError(Throwable cause, PkgData pkgData, int msg) {
            super(cause);
            mPkgData = pkgData;
            mMsg = msg;
        }
    }
}
