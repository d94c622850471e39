/*
 * An empty abstract class with no members, fields or methods.
 */
package com.obbedex.store.user.login;

public abstract class AbstractLoginBase {}
