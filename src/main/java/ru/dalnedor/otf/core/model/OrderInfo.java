/*
 * Holds one order from the order list, filled by Gson from the JSON keys named in @SerializedName.
 * Both product lists are created empty on first access and kept, so callers get a non-null list
 * they can add to. The address, delivery type, time and year getters turn null into an empty
 * string, while name, dateDescription and statusDescription may return null.
 */
package ru.dalnedor.otf.core.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

//Класс для просмотра одного заказа в детальном виде из списка всех заказов
public class OrderInfo {

    private boolean isExpanded;

    @Expose
    @SerializedName("id")
    private int id;

    @Expose
    @SerializedName("name")
    private String name = null;

    @Expose
    @SerializedName("address")
    private String address = null;

    @Expose
    @SerializedName("deliveryType")
    private String deliveryType = null;

    @Expose
    @SerializedName("addressFrom")
    private String addressFrom = null;

    @Expose
    @SerializedName("addressTo")
    private String addressTo = null;

    @Expose
    @SerializedName("dateDescription")
    private String dateDescription;

    @Expose
    @SerializedName("statusDescription")
    private String statusDescription;

    @Expose
    @SerializedName("totalPrice")
    private float totalPrice;

    @Expose
    @SerializedName("year")
    private String year = null;

    @Expose
    @SerializedName("time")
    private String time = null;

    /**
     * Main order lines; arrayAdditionals below holds extra items of the same type.
     */
    @Expose
    @SerializedName("arrayProducts")
    private List<ProductItemSimple> productsList;

    @Expose
    @SerializedName("arrayAdditionals")
    private List<ProductItemSimple> additionalProducts;

    @Expose
    @SerializedName("isReviewAvailable")
    private boolean isReviewAvailable;

    public OrderInfo() {
    }

    /**
     * Stores the new list in the field, so later calls return the same instance and any added
     * items stay.
     */
    public List<ProductItemSimple> getProductsList() {
        if (productsList == null) productsList = new ArrayList<>();

        return productsList;
    }

    public List<ProductItemSimple> getAdditionalProducts() {
        if (additionalProducts == null) additionalProducts = new ArrayList<>();

        return additionalProducts;
    }

    public void setExpanded(boolean expanded) {
        isExpanded = expanded;
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    /**
     * Returns "" for a missing address, so the result is never null.
     */
    public String getAddress() {
        return (address == null) ? "" : address;
    }

    public String getAddressFrom() {
        return (addressFrom == null) ? "" : addressFrom;
    }

    public String getAddressTo() {
        return (addressTo == null) ? "" : addressTo;
    }

    public String getDateDescription() {
        return dateDescription;
    }

    public String getDeliveryType() {
        return (deliveryType == null) ? "" : deliveryType;
    }

    public int getId() {
        return id;
    }

    /**
     * Unlike the address getters, this may return null when the key was absent from the JSON.
     */
    public String getName() {
        return name;
    }

    public String getStatusDescription() {
        return statusDescription;
    }

    public String getTime() {
        return (time == null) ? "" : time;
    }

    public float getTotalPrice() {
        return totalPrice;
    }

    public String getYear() {
        return (year == null) ? "" : year;
    }

    public boolean isReviewAvailable() {
        return isReviewAvailable;
    }

    public void setId(int id) {
        this.id = id;
    }
}
