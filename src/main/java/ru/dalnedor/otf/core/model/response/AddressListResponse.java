/*
 * Response listing addresses on top of CommonResult's fields.
 */
package ru.dalnedor.otf.core.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import ru.dalnedor.otf.core.model.Address;

public class AddressListResponse extends CommonResult {

    @Expose
    @SerializedName("addresses")
    private List<Address> addresses;

    public AddressListResponse() {
    }

    /**
     * A null list becomes a stored empty one, so callers get a list even when the key is missing.
     */
    public List<Address> getAddresses() {
        if (addresses == null) addresses = new ArrayList<>();
        return addresses;
    }
}
