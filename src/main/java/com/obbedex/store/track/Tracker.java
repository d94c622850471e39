package com.obbedex.store.track;

/**
 * What the older home feed's tracking reads beside app/install/track/InstallTracker (events and
 * their parameters) and view/ExposureViewHolder (exposure of list items): the tag that marks a
 * tracked item view, and how long a banner page must stay on screen to count as exposed (the
 * 2-second stay that ExposureViewHolder registers with the exposure SDK).
 */
public class Tracker {
    public static final String TRACK_TAG = "track";
    public static final long exposureDuration = 2000;
}
