/*
 * Request body extending BaseRequest with the client's phone, passed to the constructor or set
 * later; the class has no getter for it.
 */
package ru.dalnedor.otf.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ru.dalnedor.otf.core.model.request.BaseRequest;

/** Тело saleSeasonTicket и cancelSeasonTicket. */
public class SubscriptionRequest extends BaseRequest {

    @Expose
    @SerializedName("phone")
    private String phone;

    public SubscriptionRequest() {
    }

    public SubscriptionRequest(String phone) {
        this.phone = phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
