/*
 * Registry of states keyed by id that routes messages to a package's current state and moves a
 * package between states, calling exit on the old state before enter on the new one.
 */
package com.obbedex.store.core.statemachine;

import android.os.Message;
import android.util.SparseArray;

import com.obbedex.store.data.PkgData;

public class StateMachine {

    /**
     * Keyed by State.getId(); adding a second state with the same id replaces the first.
     */
    private final SparseArray states = new SparseArray(12);

    public void addState(State state) {
        states.put(state.getId(), state);
    }

    public State getState(int id) {
        return (State) states.get(id);
    }

    /**
     * The message is recycled in every case, including when the package has no state, so callers
     * must not use it afterwards. An unhandled message is only printed, not propagated.
     */
    public void dispatchMessage(PkgData pkgData, Message message) {
        State state = pkgData.getState();
        if (state != null) {
            try {
                if (!state.handleMessage(pkgData, message)) {
                    throw state.new UnhandleMsgError(pkgData, message.what);
                }
            } catch (State.UnhandleMsgError e) {
                e.printStackTrace();
            }
        }
        message.recycle();
    }

    public void enterState(PkgData pkgData, State state) {
        state.enter(pkgData);
    }

    /**
     * With no current state, or when dstState is already current, dstState is entered again, so
     * setState and the change notification repeat; a null package does nothing.
     */
    public void transitionTo(PkgData pkgData, State dstState) {
        if (pkgData != null) {
            State curState = pkgData.getState();
            if (curState != null && curState != dstState) {
                curState.exit(pkgData);
                dstState.enter(pkgData);
                return;
            }

            enterState(pkgData, dstState);
        }
    }
}
