/*
 * Declares an empty abstract base type with no fields or methods.
 */
package com.obbedex.store;

public abstract class BaseTask {
}
