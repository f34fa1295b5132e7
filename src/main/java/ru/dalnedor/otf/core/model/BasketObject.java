/*
 * Request body carrying basket contents and the delivery choice. appID is filled by BaseRequest's
 * constructor, and everything else is filled through setters. Products nest Mod entries, and both
 * are plain id-and-count pairs, so the body takes the form products[{id, count, mods[{id,
 * count}]}]. The class does not check whether address or pickupPointId is set for a given
 * deliveryType; both are just nullable references.
 */
package ru.dalnedor.otf.core.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import ru.dalnedor.otf.core.model.request.BaseRequest;

/** Тело updateBasket и часть performOrder; строится Basket.toBasketObject. */
public class BasketObject extends BaseRequest {

    @Expose
    @SerializedName("phone")
    private String phone;

    /**
     * Starts as an empty list, so getProducts returns a list callers can append to at once;
     * setProducts may replace it with any list, null included.
     */
    @Expose
    @SerializedName("products")
    private List<Product> products = new ArrayList<>();

    /** Порядковый номер DeliveryType. */
    @Expose
    @SerializedName("deliveryType")
    private int deliveryType;

    @Expose
    @SerializedName("address")
    private Address address;

    /**
     * Boxed Integer so it can hold null when no pickup point applies, unlike the primitive
     * deliveryType, which reads 0 if never set.
     */
    @Expose
    @SerializedName("pickupPointId")
    private Integer pickupPointId;

    /** Секунды эпохи; null — ближайшее время. */
    @Expose
    @SerializedName("deliveryTimeTimestamp")
    private Long deliveryTimeTimestamp;

    /**
     * Still runs BaseRequest's constructor, so appID is set even on an otherwise empty basket.
     */
    public BasketObject() {
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public List<Product> getProducts() {
        return products;
    }

    public void setProducts(List<Product> products) {
        this.products = products;
    }

    public int getDeliveryType() {
        return deliveryType;
    }

    public void setDeliveryType(int deliveryType) {
        this.deliveryType = deliveryType;
    }

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public Integer getPickupPointId() {
        return pickupPointId;
    }

    public void setPickupPointId(Integer pickupPointId) {
        this.pickupPointId = pickupPointId;
    }

    public Long getDeliveryTimeTimestamp() {
        return deliveryTimeTimestamp;
    }

    public void setDeliveryTimeTimestamp(Long deliveryTimeTimestamp) {
        this.deliveryTimeTimestamp = deliveryTimeTimestamp;
    }

    /**
     * One basket line: a product id, its quantity and the chosen modifiers as id-count pairs.
     */
    public static class Product {

        @Expose
        @SerializedName("id")
        private int id;

        @Expose
        @SerializedName("count")
        private int count;

        @Expose
        @SerializedName("mods")
        private List<Mod> mods = new ArrayList<>();

        public Product() {
        }

        /**
         * Keeps the given mods list itself, not a copy, so later changes to that list show up in
         * this line.
         */
        public Product(int id, int count, List<Mod> mods) {
            this.id = id;
            this.count = count;
            this.mods = mods;
        }

        public int getId() {
            return id;
        }

        public int getCount() {
            return count;
        }

        public List<Mod> getMods() {
            return mods;
        }
    }

    /**
     * A chosen modifier reduced to id and count; it is a separate type from ModItem and carries no
     * name or price.
     */
    public static class Mod {

        @Expose
        @SerializedName("id")
        private int id;

        @Expose
        @SerializedName("count")
        private int count;

        public Mod() {
        }

        public Mod(int id, int count) {
            this.id = id;
            this.count = count;
        }

        public int getId() {
            return id;
        }

        public int getCount() {
            return count;
        }
    }
}
