/*
 * Callback with a single perform() that takes nothing and returns nothing, so an action runs only
 * for its effects.
 */
package com.obbedex.store;

public interface IAction {
    void perform();
}
