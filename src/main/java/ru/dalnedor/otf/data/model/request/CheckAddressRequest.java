/*
 * Request body extending BaseRequest that wraps one Address under the JSON name address; the
 * address is fixed at construction and has no getter.
 */
package ru.dalnedor.otf.data.model.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ru.dalnedor.otf.core.model.Address;
import ru.dalnedor.otf.core.model.request.BaseRequest;

/** Входит ли адрес в зону доставки. */
public class CheckAddressRequest extends BaseRequest {

    @Expose
    @SerializedName("address")
    private Address address;

    public CheckAddressRequest() {
    }

    public CheckAddressRequest(Address address) {
        this.address = address;
    }
}
