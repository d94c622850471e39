/*
 * Gson model for a recommendation reply that pairs a list of Banner items with a list of Category
 * items, plus a code and a message, all read through getters only.
 */
package com.obbedex.store.services.Envelope;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obbedex.store.services.bean.Banner;
import com.obbedex.store.services.bean.Category;

import java.util.ArrayList;
import java.util.List;

public class RecommendEnvelope {
    @Expose
    @SerializedName("code")
    private int code;
    @Expose
    @SerializedName("msg")
    private String message;
    /**
     * Both lists start empty, so a missing "banners" or "categories" key gives an empty list
     * rather than null.
     */
    @Expose
    @SerializedName("banners")
    private List<Banner> banners = new ArrayList<Banner>();
    @Expose
    @SerializedName("categories")
    private List<Category> categories = new ArrayList<Category>();

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public List<Banner> getBanners() {
        return banners;
    }

    public List<Category> getCategories() {
        return categories;
    }
}
