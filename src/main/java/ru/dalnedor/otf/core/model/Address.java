/*
 * Gson-mapped delivery address made of street, house and flat plus a selected flag. All four are
 * marked for serialization, and getFullAddress builds the readable form from whichever parts are
 * present.
 */
package ru.dalnedor.otf.core.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** Адрес доставки: хранится в Settings, уходит на сервер в корзине и в запросах адреса. */
public class Address {

    @Expose
    @SerializedName("street")
    private String street;

    @Expose
    @SerializedName("house")
    private String house;

    @Expose
    @SerializedName("flat")
    private String flat;

    @Expose
    @SerializedName("selected")
    private boolean selected;

    public Address() {
    }

    /**
     * Leaves selected false; Basket sets it on its copies afterwards.
     */
    public Address(String street, String house, String flat) {
        this.street = street;
        this.house = house;
        this.flat = flat;
    }

    public String getStreet() {
        return street;
    }

    public String getHouse() {
        return house;
    }

    public String getFlat() {
        return flat;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /** "Ленина, д. 5, кв. 12"; пустые части пропускаются. */
    public String getFullAddress() {
        StringBuilder sb = new StringBuilder();
        if (street != null && !street.isEmpty()) sb.append(street);
        if (house != null && !house.isEmpty()) {
            // A separator is added only after earlier text. For example, no street with house 5
            // and flat 12 starts with the house part and has no leading comma.
            if (sb.length() > 0) sb.append(", ");
            sb.append("д. ").append(house);
        }
        if (flat != null && !flat.isEmpty()) {
            if (sb.length() > 0) sb.append(", ");
            sb.append("кв. ").append(flat);
        }
        return sb.toString();
    }
}
