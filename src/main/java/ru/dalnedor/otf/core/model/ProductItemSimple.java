/*
 * Flat order line with id, name, count, line total, display price text and image. id and price
 * have no setters, while name, count, priceDescription and imgUrl do, so the shown fields can be
 * adjusted after parsing.
 */
package ru.dalnedor.otf.core.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** Строка заказа: в истории заказов, в оформленном заказе и в ответе updateBasket. */
public class ProductItemSimple {

    @Expose
    @SerializedName("id")
    private int id;

    @Expose
    @SerializedName("name")
    private String name;

    /**
     * Quantity of this line; 0 if the key is missing.
     */
    @Expose
    @SerializedName("count")
    private int count;

    /** Сумма строки (с учётом количества и модификаторов). */
    @Expose
    @SerializedName("price")
    private float price;

    /** Цена для показа, например "2 × 150 р."; пустая — показывается price. */
    @Expose
    @SerializedName("priceDescription")
    private String priceDescription;

    @Expose
    @SerializedName("imgUrl")
    private String imgUrl;

    public ProductItemSimple() {
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public float getPrice() {
        return price;
    }

    /**
     * May be null or empty and is returned as is; the fallback to price is left to the caller.
     */
    public String getPriceDescription() {
        return priceDescription;
    }

    public void setPriceDescription(String priceDescription) {
        this.priceDescription = priceDescription;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    /**
     * Overwrites the image reference; null is accepted.
     */
    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
