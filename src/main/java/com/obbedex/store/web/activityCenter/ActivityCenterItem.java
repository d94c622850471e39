/*
 * Holds one activity center entry read from JSON: an id, a title, a page url, two icon urls and a
 * flag taken from expire_close. isSelected has no JSON annotation and the mapper never touches it,
 * so it only carries selection state in memory.
 */
package com.obbedex.store.web.activityCenter;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * The shown mapper reaches the private fields only through these getters and setters.
 */
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS_AND_ACCESSORS)
public class ActivityCenterItem {
    @JsonField(name = "id")
    private int id;
    @JsonField(name = "expire_close")
    private boolean expireSoon;

    @JsonField(name = "icon_url")
    private String iconUrl;

    @JsonField(name = "selected_icon_url")
    private String selectIconUrl;
    @JsonField(name = "title")
    private String title;

    @JsonField(name = "url")
    private String webUrl;

    // 是否选中
    private boolean isSelected;


    public int getId() {
        return id;
    }

    public boolean isExpireSoon() {
        return expireSoon;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public String getSelectIconUrl() {
        return selectIconUrl;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setExpireSoon(boolean expireSoon) {
        this.expireSoon = expireSoon;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setSelectIconUrl(String selectIconUrl) {
        this.selectIconUrl = selectIconUrl;
    }

    /**
     * Changes only the selection flag, which is neither parsed nor serialized.
     */
    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }
}
