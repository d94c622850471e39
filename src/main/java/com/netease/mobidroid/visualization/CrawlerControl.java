/*
 * Commands a visual-debugging crawler accepts: connection state, server URL, snapshots, config,
 * debug events, pausing and stopping.
 */
package com.netease.mobidroid.visualization;

import org.json.JSONObject;

public interface CrawlerControl {

    void stop();

    boolean isConnected();

    void reset();

    void setServerUrl(String url);

    void sendSnapshot(String path);

    void applyConfig(JSONObject payload);

    void sendEvent(String props);

    void pause();
}
