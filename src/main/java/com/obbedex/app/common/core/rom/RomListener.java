/*
 * A callback contract: device info is delivered asynchronously through a function callback, and a
 * URL string is handed over to be opened.
 */
package com.obbedex.app.common.core.rom;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public interface RomListener {
    void getDeviceInfo(Function1<RomDeviceInfo, Unit> callback);

    void openPCBrowser(String url);
}
