/*
 * Lightweight constructor entry listed inside a category, holding only its id, name and image.
 */
package ru.dalnedor.otf.core.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** Ссылка на конструктор внутри категории; сам конструктор — ConstructorItem с тем же id. */
public class ConstructorSimple extends CatalogItem {

    @Expose
    @SerializedName("id")
    private int id;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("imgUrl")
    private String imgUrl;

    /**
     * Inherited CatalogItem fields (itemType, categoryID, categoryNumber) start at 0 here until
     * they are set locally.
     */
    public ConstructorSimple() {
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImgUrl() {
        return imgUrl;
    }
}
