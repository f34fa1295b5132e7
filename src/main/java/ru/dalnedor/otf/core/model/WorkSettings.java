/*
 * Working hours and minimum lead times for delivery and pickup, plus a time step, all as sent by
 * the server. The class only holds values; it does no parsing or comparison of the times.
 */
package ru.dalnedor.otf.core.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** Часы работы и минимальное время приготовления (минуты). */
public class WorkSettings {

    /**
     * Primitive boolean, so a missing key reads as false; the from and to times are still returned
     * as received either way.
     */
    @Expose
    @SerializedName("isWorkTimeEnabled")
    private boolean isWorkTimeEnabled;

    /** "HH:mm" */
    @Expose
    @SerializedName("workTimeFrom")
    private String workTimeFrom;

    /** "HH:mm" */
    @Expose
    @SerializedName("workTimeTo")
    private String workTimeTo;

    /**
     * Minimum lead time for delivery; 0 when the key is missing.
     */
    @Expose
    @SerializedName("minTimeDelivery")
    private int minTimeDelivery;

    @Expose
    @SerializedName("minTimePickup")
    private int minTimePickup;

    /**
     * Step value; 0 when the key is missing, and the class does nothing to stop it from being 0.
     */
    @Expose
    @SerializedName("minTimeStep")
    private int minTimeStep;

    public WorkSettings() {
    }

    public boolean isWorkTimeEnabled() {
        return isWorkTimeEnabled;
    }

    public String getWorkTimeFrom() {
        return workTimeFrom;
    }

    public String getWorkTimeTo() {
        return workTimeTo;
    }

    public int getMinTimeDelivery() {
        return minTimeDelivery;
    }

    public int getMinTimePickup() {
        return minTimePickup;
    }

    public int getMinTimeStep() {
        return minTimeStep;
    }
}
