/*
 * City from the server with its id, name and the projects available in it.
 */
package ru.dalnedor.otf.core.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class City {

    @Expose
    @SerializedName("id")
    private int id;

    @Expose
    @SerializedName("name")
    private String name;

    /**
     * Unlike the lazily filled lists in other classes, this stays null when the JSON has no
     * cityApps, so callers need a null check.
     */
    @Expose
    @SerializedName("cityApps")
    private List<CityApp> cityApps;

    public City() {
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** Может быть null. */
    public List<CityApp> getCityApps() {
        return cityApps;
    }
}
