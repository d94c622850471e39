/*
 * Declares an abstract class with no fields, constructors or methods.
 */
package com.obbedex.store.view;

public abstract class AbstractPlaceholder {
}
