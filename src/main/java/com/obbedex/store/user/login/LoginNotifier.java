/*
 * notifyListener takes a LoginListener and has an empty body.
 */
package com.obbedex.store.user.login;

public abstract class LoginNotifier {

    public static void notifyListener(LoginListener listener) {
    }

}
