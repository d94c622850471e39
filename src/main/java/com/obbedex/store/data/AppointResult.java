/*
 * Plain holder for the app_id, reservation_amount and tips values that the LoganSquare mapper
 * reads from and writes to JSON.
 */
package com.obbedex.store.data;

import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS_AND_ACCESSORS)
public class AppointResult {
    /**
     * Integer fields stay 0 when the JSON omits them.
     */
    private int appId;
    private int reservationAmount;
    private String tips;

    public int getAppId() {
        return appId;
    }

    public int getReservationAmount() {
        return reservationAmount;
    }

    public String getTips() {
        return tips;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public void setReservationAmount(int reservationAmount) {
        this.reservationAmount = reservationAmount;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }
}
