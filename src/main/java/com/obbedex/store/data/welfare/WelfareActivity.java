/*
 * Holds one welfare activity entry that LoganSquare fills from JSON through its non-private fields
 * and accessors. The string fields start as empty strings, so a key missing from the JSON leaves
 * "" rather than null. The level value drives three resource lookups that know only levels 1 to 3.
 */
package com.obbedex.store.data.welfare;

import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS_AND_ACCESSORS)
public class WelfareActivity {
    int level;
    String title = "";
    String desc = "";
    int total;
    int position;
    String imageUrl = "";//活动图片地址
    String link = "";//跳转链接地址

    public int getPosition() {
        return position;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getTotal() {
        return total;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * Picks a fixed background resource id by level. Level 0 (the default when the JSON has no
     * level) or any value above 3 gives -1, which a caller has to treat as no resource.
     */
    public int getBackgroundRes() {
        if (level == 1) {
            return 2131099692;
        } else if (level == 2) {
            return 2131099845;
        } else if (level == 3) {
            return 2131100169;
        }
        return -1;
    }

    /**
     * Same level-to-id mapping as the background, giving the matching icon resource, with -1 for
     * unknown levels.
     */
    public int getIconRes() {
        if (level == 1) {
            return 2131099693;
        } else if (level == 2) {
            return 2131099846;
        } else if (level == 3) {
            return 2131100170;
        }
        return -1;
    }

    public int getLevel() {
        return level;
    }

    public String getLink() {
        return link;
    }

    /**
     * Levels 1 and 2 share one label resource and only level 3 has its own; every other level
     * gives -1.
     */
    public int getLabelRes() {
        if (level == 1 || level == 2) {
            return 2131100171;
        } else if (level == 3) {
            return 2131099712;
        }
        return -1;
    }

    public String getTitle() {
        return title;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
