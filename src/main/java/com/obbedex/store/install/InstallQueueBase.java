/*
 * An abstract class with no members; extending it adds no state or behavior.
 */
package com.obbedex.store.install;

public abstract class InstallQueueBase {
}
