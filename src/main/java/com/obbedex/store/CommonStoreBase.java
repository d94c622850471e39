/*
 * Final subclass of BaseViewModel with no members or behavior of its own.
 */
package com.obbedex.store;

public final class CommonStoreBase extends com.obbedex.app.common.base.BaseViewModel {
}
