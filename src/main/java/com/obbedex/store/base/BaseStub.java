/*
 * Empty abstract base class with no members or behaviour.
 */
package com.obbedex.store.base;

public abstract class BaseStub {}
