/*
 * Request with coordinates for finding a city; appID comes from BaseRequest's constructor.
 */
package ru.dalnedor.otf.core.model.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetCityByGeoRequest extends BaseRequest {

    @Expose
    @SerializedName("latitude")
    private double latitude;

    @Expose
    @SerializedName("longitude")
    private double longitude;

    public GetCityByGeoRequest() {
    }

    /**
     * Takes latitude first, then longitude, in the same order as the fields.
     */
    public GetCityByGeoRequest(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
