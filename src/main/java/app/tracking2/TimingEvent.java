/*
 * Carries the event id and properties for one page's duration reports.
 */
package app.tracking2;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class TimingEvent {
    public String eventId;
    public Map properties;
    String pageName;

    public TimingEvent(String pageName) {
        addUuidProperty();
        initEventId(pageName);
    }

    private void initEventId(String pageName) {
        this.pageName = pageName;
        if (TextUtils.isEmpty(this.eventId)) {
            // Example: the page name app.MainActivity gives the event id
            // da_duration_app.MainActivity.
            this.eventId = "da_duration_" + pageName;
        }
    }

    private void addUuidProperty() {
        String uuid = UUID.randomUUID().toString().toUpperCase();
        if (this.properties == null) {
            this.properties = new HashMap();
        }
        // Each event gets a fresh uppercase random UUID, so every report from one timer shares the
        // same $id.
        this.properties.put("$id", uuid);
    }
}
