/*
 * A RecyclerView holder base that registers its item view with the Sensors Data exposure API and
 * unregisters it when the view leaves the window. refreshExposure builds a key from the module,
 * list position and app id with buildExposureName. When that key differs from the current one, it
 * removes the old registration and calls trackExposure with this holder's name, event name and
 * listener. The tracking flag and exposureKey are shared state: removeExposure acts only while
 * tracking is set, and it clears the key so that the next refresh registers again. The
 * attach-state listener removes exposure on detach and refreshes on re-attach, so a view coming
 * back on screen is registered again.
 */
package com.obbedex.store.view;

import app.install.track.InstallTracker;
import app.install.track.SensorTrackHelper;
import app.tracking.PositionedTrackEvent;
import app.tracking.TrackDefaults;
import app.tracking.TrackEvent;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.obbedex.store.data.AppData;
import com.obbedex.store.data.PkgData;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.analytics.android.sdk.core.business.exposure.SAExposureConfig;
import com.sensorsdata.analytics.android.sdk.core.business.exposure.SAExposureData;

import app.download.PkgTrackingHelper;

import org.json.JSONObject;

public abstract class ExposureViewHolder extends RecyclerView.ViewHolder implements PositionedTrackEvent {
    private String exposureKey;
    private String eventName;
    private boolean exposed;
    private ExposureListener exposureListener;
    private AttachListener attachListener;
    /**
     * When false, the default listener reports module exposure through stopModuleExposure after
     * each registration.
     */
    private boolean sendOnAttach;
    /**
     * True from refreshExposure until removeExposure; it keeps removeExposure from unregistering
     * twice.
     */
    private boolean tracking;
    private String name;

    public ExposureViewHolder(View itemView) {
        super(itemView);
        tracking = false;
        exposureKey = null;
        // Events use this name unless setEventName changes it before the next refresh.
        eventName = "ResourceShow";
        exposureListener = null;
        attachListener = null;
        sendOnAttach = false;
        itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            // Starts false, so the first attach does not refresh; only an attach that follows a
            // detach refreshes, because binding code calls refreshExposure itself.
            private boolean detached;

            @Override
            public void onViewAttachedToWindow(View v) {
                if (detached) {
                    detached = false;
                    refreshExposure();
                }
                if (attachListener != null) {
                    attachListener.onAttached();
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                detached = true;
                // A detach always removes exposure before the attach listener hears about it.
                removeExposure();
                if (attachListener != null) {
                    attachListener.onDetachedFromWindow();
                }
            }
        });
    }

    /**
     * Example: module "Home", position 3, app id 42 gives "Home - 3 - 42". With no app it gives
     * "Home - 3". A track event that is not a PositionedTrackEvent but has an app gives "Home - 42".
     * Returns null only for a null track event.
     */
    public static String buildExposureName(TrackEvent trackEvent) {
        if (trackEvent == null) {
            return null;
        }
        final String moduleName = trackEvent.getModuleName();
        final AppData appData = trackEvent.getTrackApp();
        String result = moduleName;
        if (trackEvent instanceof PositionedTrackEvent) {
            // Holders use getListPosition, which subclasses may shift, and other positioned events
            // use getPosition.
            final int position = trackEvent instanceof ExposureViewHolder ? ((ExposureViewHolder) trackEvent).getListPosition()
                    : ((PositionedTrackEvent) trackEvent).getPosition();
            result += " - ";

            if (appData != null) {
                result += position + " - " + appData.getAppId();
            } else {
                result += position;
            }
        } else if (appData != null) {
            result += " - " + appData.getAppId();
        }
        return result;
    }

    /**
     * Does nothing for a null view or event. For example, with no app and no elementName,
     * put("name", null) removes any "name" key, since org.json drops a key when its value is null.
     * Once registered, the listener decides what else is reported.
     */
    public static void trackExposure(final TrackEvent trackEvent, View itemView, String elementName, String exposureKey, boolean sendOnAttach, String eventName, ExposureListener exposureListener) {
        if (itemView == null || trackEvent == null) {
            return;
        }
        if (exposureListener == null) {
            exposureListener = new ExposureListener() {
                @Override
                public void didExposure(View view, SAExposureData data) {
                    if (data != null) {
                        try {
                            final JSONObject properties = data.getProperties();
                            // optString gives an empty string for a missing key, so the request
                            // exposure is reported only when properties carry a req_id.
                            final String reqId = properties.optString("req_id");
                            if (!reqId.isEmpty()) {
                                PkgTrackingHelper.reportRequestExposure(null, properties);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (!sendOnAttach) {
                        stopModuleExposure(trackEvent);
                    }
                }

                @Override
                public boolean shouldExposure(View view, SAExposureData data) {
                    return true;
                }
            };
        }
        try {
            final AppData app = trackEvent.getTrackApp();
            JSONObject properties = SensorTrackHelper.buildTrackProperties(null, trackEvent, null);
            if (properties == null) {
                // Properties start empty when the helper returns none, so the SDK always receives
                // an object.
                properties = new JSONObject();
            }
            if (app == null || elementName != null) {
                properties.put("name", elementName);
            }
            if (app != null) {
                final PkgData pkg = app.getPrimaryPkgData();
                if (pkg != null) {
                    PkgTrackingHelper.appendShowInfo(pkg, properties);
                }
            }
            final SAExposureConfig config = new SAExposureConfig(0.8f, 2.0, false);
            SAExposureData data = new SAExposureData(eventName, properties, exposureKey, config);
            // SensorsAnalyticsSDK 6.6.1 takes no exposure listener: it is asked and told at registration.
            if (exposureListener.shouldExposure(itemView, data)) {
                SensorsDataAPI.sharedInstance().addExposureView(itemView, data);
                exposureListener.didExposure(itemView, data);
            }
        } catch (Exception e) {
            // Any exception from building properties or from the SDK is only printed.
            e.printStackTrace();
        }
    }

    public static void stopModuleExposure(TrackEvent trackEvent) {
        if (trackEvent == null) {
            return;
        }
        try {
            // Failures in the module exposure report are printed and do not propagate.
            InstallTracker.reportExposure(trackEvent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public JSONObject addExtraProperties(JSONObject data) {
        // Default extras; subclasses such as AppViewHolder replace this.
        return TrackDefaults.applyExtras(this, data);
    }

    /**
     * The place in the list reported with this holder's exposures (RecyclerView's getPosition is final); holders that
     * know their list position override it.
     */
    public int getListPosition() {
        return getPosition();
    }

    public boolean isExposed() {
        return exposed;
    }

    public void removeExposure() {
        if (!tracking) {
            return;
        }
        try {
            // The flag is cleared before the SDK call, so an exception here is not retried by a
            // later removeExposure.
            setTracking(false);
            SensorsDataAPI.sharedInstance().removeExposureView(itemView, exposureKey);
            setExposureKey(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getConversionType() {
        return TrackDefaults.defaultConversionType(this);
    }

    public void setAttachListener(AttachListener listener) {
        attachListener = listener;
    }

    public void setExposed(boolean exposed) {
        if (exposed != this.exposed) {
            this.exposed = exposed;
        }
    }

    public void setSendOnAttach(boolean sendOnAttach) {
        this.sendOnAttach = sendOnAttach;
    }

    public void setTracking(boolean tracking) {
        if (this.tracking != tracking) {
            this.tracking = tracking;
        }
    }

    public void setExposureListener(ExposureListener exposureListener) {
        this.exposureListener = exposureListener;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public void setExposureKey(String exposureKey) {
        this.exposureKey = exposureKey;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void refreshExposure() {
        // Example: if the key is already "Home - 3 - 42", nothing happens. Rebinding to app 43
        // removes the old registration, stores "Home - 3 - 43", sets tracking and registers again.
        String exposureKey = buildExposureName(this);
        if (exposureKey != null && exposureKey.equals(this.exposureKey)) {
            return;
        }
        removeExposure();
        setExposureKey(exposureKey);
        setTracking(true);
        ExposureViewHolder.trackExposure(this, itemView, name, exposureKey, sendOnAttach, eventName, exposureListener);
    }

    /**
     * Decides whether a view is registered for exposure and follows the registration.
     */
    public interface ExposureListener {
        void didExposure(View view, SAExposureData data);

        boolean shouldExposure(View view, SAExposureData data);
    }

    public interface AttachListener {
        /**
         * Called on every attach, after any refresh the re-attach triggers.
         */
        void onAttached();

        /**
         * Called after the holder's exposure has been removed.
         */
        void onDetachedFromWindow();
    }

}
