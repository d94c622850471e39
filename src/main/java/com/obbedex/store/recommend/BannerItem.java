/*
 * Holds one banner slide's image URL and caption text.
 */
package com.obbedex.store.recommend;

public class BannerItem {
    public String title;
    public String imageUrl;

    public BannerItem(String imageUrl, String title) {
        this.imageUrl = imageUrl;
        this.title = title;
    }
}
