/*
 * Abstract class with no members; it cannot be instantiated directly.
 */
package com.obbedex.store;

public abstract class StoreBaseLifecycle {
}
