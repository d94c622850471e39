/*
 * Pairs a suggestion label with the action run when it is tapped.
 */
package com.obbedex.store.search;

import com.obbedex.store.IAction;

public class SuggestItem {
    public String text;
    public IAction action;

    public SuggestItem(String text, IAction action) {
        this.text = text;
        this.action = action;
    }
}
