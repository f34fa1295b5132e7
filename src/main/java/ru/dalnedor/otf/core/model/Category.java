/*
 * Catalog category from the server, holding its products and its constructor entries. It extends
 * CatalogItem, so each category also carries the locally set itemType and position fields.
 */
package ru.dalnedor.otf.core.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Category extends CatalogItem {

    @Expose
    @SerializedName("id")
    private int id;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("imgUrl")
    private String imgUrl;

    /** Категории без этого флага в каталог не попадают; по умолчанию показывается. */
    @Expose
    @SerializedName("displayOnMainScreen")
    private boolean displayOnMainScreen = true;

    /**
     * May be absent in the JSON; getProductItemList replaces null with an empty list.
     */
    @Expose
    @SerializedName("products")
    private List<ProductItem> products;

    @Expose
    @SerializedName("constructors")
    private List<ConstructorSimple> constructors;

    public Category() {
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

    // Имя с опечаткой используется как ссылка на метод (Repository)
    public boolean isDispayOnMainScreen() {
        // True unless the JSON sends false, because the field initializer stays when the key is
        // missing.
        return displayOnMainScreen;
    }

    /**
     * Replaces a null list with an empty one and stores it, so repeated calls return the same
     * mutable list and additions persist.
     */
    public List<ProductItem> getProductItemList() {
        if (products == null) products = new ArrayList<>();
        return products;
    }

    /**
     * Same lazy rule as the product list: never returns null.
     */
    public List<ConstructorSimple> getConstructorSimpleList() {
        if (constructors == null) constructors = new ArrayList<>();
        return constructors;
    }
}
