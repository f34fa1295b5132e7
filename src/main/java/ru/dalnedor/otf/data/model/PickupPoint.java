/*
 * Gson model of a pickup point with id, name and address, filled either by deserialization through
 * the empty constructor or by the three-argument constructor.
 */
package ru.dalnedor.otf.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** Точка самовывоза. */
public class PickupPoint {

    @Expose
    @SerializedName("id")
    private int id;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("address")
    private String address;

    public PickupPoint() {
    }

    /**
     * Builds a point in code; with no setters, the values stay as given.
     */
    public PickupPoint(int id, String name, String address) {
        this.id = id;
        this.name = name;
        this.address = address;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }
}
