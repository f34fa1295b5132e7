/*
 * Reply extending CommonResult with the list of pickup points.
 */
package ru.dalnedor.otf.data.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import ru.dalnedor.otf.core.model.response.CommonResult;
import ru.dalnedor.otf.data.model.PickupPoint;

public class PickupPointsResponse extends CommonResult {

    @Expose
    @SerializedName("points")
    private List<PickupPoint> points;

    public PickupPointsResponse() {
    }

    /**
     * Replaces a missing list with an empty one and keeps it, so callers can iterate without a
     * null check and later calls return that same list.
     */
    public List<PickupPoint> getPoints() {
        if (points == null) points = new ArrayList<>();
        return points;
    }
}
