/*
 * Reply extending CommonResult that says whether the address is in the delivery zone and gives the
 * delivery price; if the JSON omits them, inZone reads false and the price reads 0.
 */
package ru.dalnedor.otf.data.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ru.dalnedor.otf.core.model.response.CommonResult;

public class CheckAddressResponse extends CommonResult {

    @Expose
    @SerializedName("inZone")
    private boolean inZone;

    @Expose
    @SerializedName("deliveryPrice")
    private float deliveryPrice;

    public CheckAddressResponse() {
    }

    public boolean isInZone() {
        return inZone;
    }

    public float getDeliveryPrice() {
        return deliveryPrice;
    }
}
