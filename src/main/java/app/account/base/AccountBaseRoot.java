/*
 * Package-private abstract base that extends Kotlin's Random and adds no members.
 */
package app.account.base;

abstract class AccountBaseRoot extends kotlin.random.Random {}
