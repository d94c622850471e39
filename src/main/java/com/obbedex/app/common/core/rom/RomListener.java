package com.obbedex.app.common.core.rom;

import callback.FloatCallback;

public interface RomListener {
    void onRomInfo(FloatCallback callback);

    void onRomVersion(String version);
}
