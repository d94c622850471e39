/*
 * Offers a static injectScripts hook that takes a delegate and any number of variable names.
 */
package com.obbedex.store.web.wrap;

public abstract class WebViewDelegateHelper {
    public static void injectScripts(WebViewDelegate delegate, String... varNames) {
    }
}
