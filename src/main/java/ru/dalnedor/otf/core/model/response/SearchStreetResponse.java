/*
 * Gson model of a street search reply that holds the matching street names as plain strings.
 */
package ru.dalnedor.otf.core.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class SearchStreetResponse extends CommonResult {

    @Expose
    @SerializedName("streets")
    private List<String> streets;

    public SearchStreetResponse() {
    }

    /**
     * A missing "streets" key gives an empty list. That list is kept, so every call returns the
     * same object.
     */
    public List<String> getStreets() {
        if (streets == null) streets = new ArrayList<>();
        return streets;
    }
}
