/*
 * Public abstract entry point to the package-private root class, making subclasses Kotlin Random
 * instances.
 */
package app.account.base;

public abstract class AccountBase extends AccountBaseRoot {}
