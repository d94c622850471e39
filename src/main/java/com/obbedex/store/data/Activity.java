/*
 * Holds one activity entry read from JSON by LoganSquare, which binds the package-private fields
 * and their accessors. It also turns the numeric style into drawable resources for display. Styles
 * 1, 2 and 3 each pick a background and a foreground drawable, and styles 1 and 2 share one icon.
 * Any other style gives -1 from all three resource getters.
 */
package com.obbedex.store.data;

import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.obbedex.store.R;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS_AND_ACCESSORS)
public class Activity {
    // id
    int id;
    // 排序
    int sortOrder;
    // 分类
    int category;
    // 标题
    String title;
    // 跳转地址
    String linkUrl;
    // imageUrl 图片地址
    String imageUrl;
    // 样式，决定背景、前景与图标资源
    int style;
    // 封面
    String cover;

    public int getSortOrder() {
        return sortOrder;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public int getId() {
        return id;
    }

    public int getCategory() {
        return category;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Returns -1 for any style outside 1 to 3, such as the default 0 of an entry whose JSON had no
     * style. -1 is not a valid resource id, so callers must test for it before loading a drawable.
     */
    public int getBackgroundRes() {
        if (style == 1) {
            return R.drawable.activity_item_background1;
        } else if (style == 2) {
            return R.drawable.activity_item_background2;
        } else if (style == 3) {
            return R.drawable.activity_item_background3;
        }
        return -1;
    }

    public int getForegroundRes() {
        if (style == 1) {
            return R.drawable.activity_item_foreground1;
        } else if (style == 2) {
            return R.drawable.activity_item_foreground2;
        } else if (style == 3) {
            return R.drawable.activity_item_foreground3;
        }
        return -1;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getStyle() {
        return style;
    }

    /**
     * Unlike the background and foreground, styles 1 and 2 map to the same icon here; only style 3
     * has an icon of its own.
     */
    public int getIconRes() {
        if (style == 1 || style == 2) {
            return R.drawable.mumu_android_navigation_lighthouse;
        } else if (style == 3) {
            return R.drawable.mumu_android_navigation_game_icon;
        }
        return -1;
    }

    public String getCover() {
        return cover;
    }

    /**
     * Category 3 is the only value treated as special; this class draws no distinction among the
     * other categories.
     */
    public boolean isSpecial() {
        return category == 3;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }
}
