/*
 * Gson model for a category-list reply with a numeric code, a message and a list of Category
 * items, read through getters only.
 */
package com.obbedex.store.services.Envelope;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obbedex.store.services.bean.Category;

import java.util.ArrayList;
import java.util.List;

public class CategoryEnvelope {
    @Expose
    @SerializedName("code")
    private int code;
    @Expose
    @SerializedName("msg")
    private String message;
    /**
     * Starts empty, so a reply without "categories" yields an empty list rather than null.
     */
    @Expose
    @SerializedName("categories")
    private List<Category> categories = new ArrayList<Category>();

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public List<Category> getCategories() {
        return categories;
    }
}
