/*
 * Declares an empty abstract base type with no members or behavior of its own.
 */
package com.obbedex.store.web.wrap;

public abstract class WebViewRequestBase {
}
