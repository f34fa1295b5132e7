/*
 * Pairs the phone with an Address; there are no setters, so the values go in only through the
 * constructor.
 */
package ru.dalnedor.otf.core.model.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ru.dalnedor.otf.core.model.Address;

/** Сохраняет адрес доставки пользователя на сервере. */
public class SetDeliveryAddressRequest extends BaseRequest {

    @Expose
    @SerializedName("phone")
    private String phone;

    @Expose
    @SerializedName("address")
    private Address address;

    /**
     * Leaves both phone and address null; only appID is set, by BaseRequest.
     */
    public SetDeliveryAddressRequest() {
    }

    public SetDeliveryAddressRequest(String phone, Address address) {
        this.phone = phone;
        this.address = address;
    }
}
