package com.obbedex.store.services.emulator;

import com.google.gson.annotations.SerializedName;

/**
 * The "app installed" notice sent to the emulator host: {"action":"notify","params":{"package","title","content"}}.
 */
public class EmulatorInstalledMsg {
    @SerializedName("action")
    private String action = "notify";
    @SerializedName("params")
    private Params params;

    public EmulatorInstalledMsg(String packageName, String title, String content) {
        this.params = new Params();
        this.params.packageName = packageName;
        this.params.title = title;
        this.params.content = content;
    }

    static class Params {
        @SerializedName("package")
        String packageName;
        @SerializedName("title")
        String title;
        @SerializedName("content")
        String content;
    }

    /**
     * The host's answer: errcode 0 and message "success" when the notice was shown.
     */
    public static class EmulatorMsgResponse {
        @SerializedName("errcode")
        private int errcode;
        @SerializedName("message")
        private String message;
    }
}
