/*
 * Switch and description text for online payment.
 */
package ru.dalnedor.otf.core.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** Сведения об онлайн-оплате из параметров проекта. */
public class InfoPaymentOnline {

    /**
     * Primitive boolean: a missing key reads as false, so online payment stays off unless the
     * server turns it on.
     */
    @Expose
    @SerializedName("enabled")
    private boolean enabled;

    @Expose
    @SerializedName("description")
    private String description;

    public InfoPaymentOnline() {
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getDescription() {
        return description;
    }
}
