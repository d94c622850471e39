/*
 * Holds one tracked event's fields, all set in the constructor and only read through getters, with
 * no checks on any value. The attributes map is stored as the reference passed in, so later
 * changes by the caller show through getAttributes.
 */
package analytics.internal;

import java.util.Map;

/**
 * One tracked event on its way from DataTracker to the SessionHandler thread (message 4).
 */
public class EventMessage {
    private final String dataType;
    private final String eventId;
    private final int costTime;
    private final double latitude;
    private final double longitude;
    private final String category;
    private final String label;
    /**
     * Raw Map: the key and value types are not fixed here, so readers must check what they get.
     */
    private final Map attributes;
    private final boolean mustInSession;

    public EventMessage(String dataType, String eventId, int costTime, double latitude, double longitude,
                        String category, String label, Map attributes, boolean mustInSession) {
        this.dataType = dataType;
        this.eventId = eventId;
        this.costTime = costTime;
        this.latitude = latitude;
        this.longitude = longitude;
        this.category = category;
        this.label = label;
        this.attributes = attributes;
        this.mustInSession = mustInSession;
    }

    public String getDataType() {
        return dataType;
    }

    public String getEventId() {
        return eventId;
    }

    public int getCostTime() {
        return costTime;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getCategory() {
        return category;
    }

    public String getLabel() {
        return label;
    }

    public Map getAttributes() {
        return attributes;
    }

    public boolean isMustInSession() {
        return mustInSession;
    }
}
