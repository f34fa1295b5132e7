/*
 * Request body extending BaseRequest that sends a delivery Address under the JSON name address,
 * the same shape as CheckAddressRequest; the address is fixed at construction.
 */
package ru.dalnedor.otf.data.model.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ru.dalnedor.otf.core.model.Address;
import ru.dalnedor.otf.core.model.request.BaseRequest;

/** Стоп-лист точки, обслуживающей адрес доставки. */
public class StopListByAddressRequest extends BaseRequest {

    @Expose
    @SerializedName("address")
    private Address address;

    public StopListByAddressRequest() {
    }

    public StopListByAddressRequest(Address address) {
        this.address = address;
    }
}
