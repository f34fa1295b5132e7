/*
 * Promotion with an id, name, description and image; every getter returns the raw value, which may
 * be null.
 */
package ru.dalnedor.otf.core.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** Акция. */
public class StockItem {

    @Expose
    @SerializedName("id")
    private int id;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("description")
    private String description;

    @Expose
    @SerializedName("imgUrl")
    private String imgUrl;

    /**
     * Used when Gson reads JSON; the class has no setters, so the values come only from parsing.
     */
    public StockItem() {
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getImgUrl() {
        return imgUrl;
    }
}
