/*
 * Gson model of a city list reply. getCities turns a missing "cities" key into an empty list.
 */
package ru.dalnedor.otf.core.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import ru.dalnedor.otf.core.model.City;

public class CitiesResponse extends CommonResult {

    @Expose
    @SerializedName("cities")
    private List<City> cities;

    public CitiesResponse() {
    }

    /**
     * The new list is stored in the field, so every later call returns that same object.
     */
    public List<City> getCities() {
        if (cities == null) cities = new ArrayList<>();
        return cities;
    }
}
