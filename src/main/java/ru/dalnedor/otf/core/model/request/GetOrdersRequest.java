/*
 * Request carrying the user's phone for the order list; appID is set by BaseRequest.
 */
package ru.dalnedor.otf.core.model.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetOrdersRequest extends BaseRequest {

    @Expose
    @SerializedName("phone")
    private String phone;

    public GetOrdersRequest() {
    }

    public GetOrdersRequest(String phone) {
        this.phone = phone;
    }

    /**
     * Lets the no-arg form be filled after construction.
     */
    public void setPhone(String phone) {
        this.phone = phone;
    }
}
