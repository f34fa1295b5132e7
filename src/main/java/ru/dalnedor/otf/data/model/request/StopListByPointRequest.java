/*
 * Request body extending BaseRequest with a pickup point id under the JSON name pointID; the empty
 * constructor leaves the id at 0.
 */
package ru.dalnedor.otf.data.model.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ru.dalnedor.otf.core.model.request.BaseRequest;

/** Стоп-лист точки самовывоза. */
public class StopListByPointRequest extends BaseRequest {

    @Expose
    @SerializedName("pointID")
    private int pointID;

    public StopListByPointRequest() {
    }

    public StopListByPointRequest(int pointID) {
        this.pointID = pointID;
    }
}
