/*
 * Declares a string-in, string-out message handler interface and a static registration method
 * that, as shown, throws a RuntimeException every time without using its arguments.
 */
package com.obbedex.nemuinit;

public class NemuInitProxy {

    public interface LocalNemuInitMessageHandler {
        String onNemuInitMessage(String message);
    }

    public static void setNemuInitMessageHandler(String s, LocalNemuInitMessageHandler handler) {
        throw new RuntimeException("None impl for NemuInitProxy#setNemuInitMessageHandler!");
    }
}
