/*
 * Holds a server category id and name mapped by Gson, plus a localName that only setLocalName
 * fills. It is Serializable, so whole instances can pass through Java serialization.
 */
package com.obbedex.store.services.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Category implements Serializable {
    private String localName;
    /**
     * Boxed Integer, so a missing id stays null.
     */
    @Expose
    @SerializedName("id")
    private Integer id;
    @Expose
    @SerializedName("name")
    private String name;

    public String getLocalName() {
        return localName;
    }

    public void setLocalName(String localName) {
        this.localName = localName;
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
