/*
 * Adds distributed-ad markers to a JSON property object in place. markDistribAd looks up ad data
 * from the JSON through AdDispatcher; when it is found, it sets the package type and calls
 * addAdFields to copy the request id and price. Both methods return the object they were given, or
 * null for null input. They swallow exceptions, so a partly filled object may be returned.
 */
package app.tracking;

import com.obbedex.store.distribAd.AdDispatcher;
import com.obbedex.store.distribAd.DistribAdData;

import org.json.JSONObject;

// 为埋点属性补充分发广告字段
public final class DistribAdPropertyEnricher {

    public static final DistribAdPropertyEnricher INSTANCE = new DistribAdPropertyEnricher();

    private DistribAdPropertyEnricher() {
    }

    /**
     * Each field is written only when it is non-null, because org.json's put with a null value
     * removes the key.
     */
    private static final JSONObject addAdFields(JSONObject extras) {
        if (extras == null) {
            return null;
        }
        try {
            DistribAdData adData = AdDispatcher.INSTANCE.findDistribAdFromJson(extras);
            String adRequestId = null;
            if (adData != null) {
                adRequestId = adData.getRequestId();
            }
            if (adRequestId != null) {
                extras.put("ad_request_id", adRequestId);
            }
            String adPrice = null;
            if (adData != null) {
                adPrice = adData.getAdPrice();
            }
            if (adPrice != null) {
                extras.put("ad_price", adPrice);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return extras;
    }

    public static final JSONObject markDistribAd(JSONObject extras) {
        if (extras == null) {
            return null;
        }
        try {
            AdDispatcher adDispatcher = AdDispatcher.INSTANCE;
            DistribAdData adData = adDispatcher.findDistribAdFromJson(extras);
            if (adData != null) {
                extras.put("store_pkg_type", "pkg_type_distrib_ad");
                addAdFields(extras);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return extras;
    }
}
