/*
 * Delivery zone with an id, name and delivery cost.
 */
package ru.dalnedor.otf.core.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** Зона доставки. */
public class Region {

    @Expose
    @SerializedName("id")
    private int id;

    @Expose
    @SerializedName("name")
    private String name;

    /**
     * A missing key reads as 0.0, which adds nothing when summed.
     */
    @Expose
    @SerializedName("deliveryPrice")
    private float deliveryPrice;

    public Region() {
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public float getDeliveryPrice() {
        return deliveryPrice;
    }
}
