/*
 * Base holder for detail-page items whose exposure is sent as a DetailShow event when the item is
 * attached. Subclasses supply an id and a name, which addExtraProperties appends to the properties
 * returned by the parent holder.
 */
package com.obbedex.store.view;

import android.view.View;

import com.obbedex.store.data.AppData;

import java.util.HashMap;

import org.json.JSONObject;

public abstract class DetailItemHolder extends ExposureViewHolder {
    /**
     * 构造通用子项视图容器
     *
     * @param itemView 容器依附的视图
     */
    public DetailItemHolder(View itemView) {
        super(itemView);
        setSendOnAttach(true);
        setEventName("DetailShow");
    }

    public abstract String getDetailId();

    public abstract String getDetailName();

    @Override
    public HashMap getTrackParams() {
        return new HashMap(0);
    }

    @Override
    public AppData getTrackApp() {
        return null;
    }

    @Override
    public JSONObject addExtraProperties(JSONObject jsonObject) {
        try {
            jsonObject = super.addExtraProperties(jsonObject);
            // The parent may return null; creating a fresh object here keeps the detail fields
            // from being dropped.
            if (jsonObject == null) {
                jsonObject = new JSONObject();
            }
            if (getDetailId() != null) {
                jsonObject.put("details_id", getDetailId());
            }
            if (getDetailName() != null) {
                jsonObject.put("detail_name", getDetailName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
