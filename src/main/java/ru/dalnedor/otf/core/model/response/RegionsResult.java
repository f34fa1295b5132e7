/*
 * Gson model of a region list reply. A missing "regions" key becomes an empty list.
 */
package ru.dalnedor.otf.core.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import ru.dalnedor.otf.core.model.Region;

public class RegionsResult extends CommonResult {

    @Expose
    @SerializedName("regions")
    private List<Region> regions;

    public RegionsResult() {
    }

    /**
     * The getter name differs from the field name. The list it creates is stored, so later calls
     * share one object.
     */
    public List<Region> getRegionsList() {
        if (regions == null) regions = new ArrayList<>();
        return regions;
    }
}
