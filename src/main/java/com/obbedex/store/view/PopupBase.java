/*
 * Declares an empty abstract base type with no members or behavior.
 */
package com.obbedex.store.view;

public abstract class PopupBase {
}
