/*
 * Generic marker interface for views, with no methods.
 */
package com.obbedex.store;

public interface BaseView<T> {
}
