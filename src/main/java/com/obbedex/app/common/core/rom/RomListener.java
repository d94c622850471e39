package com.obbedex.app.common.core.rom;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public interface RomListener {
    void onRomInfo(Function1<RomDeviceInfo, Unit> callback);

    void onRomVersion(String version);
}
