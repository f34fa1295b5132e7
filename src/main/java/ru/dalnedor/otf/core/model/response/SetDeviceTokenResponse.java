/*
 * Gson model of the reply to registering the device token. Besides the CommonResult status, it
 * carries the client id.
 */
package ru.dalnedor.otf.core.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SetDeviceTokenResponse extends CommonResult {

    /** Id клиента, под которым сервер зарегистрировал устройство. */
    @Expose
    @SerializedName("clientID")
    private String clientID;

    public SetDeviceTokenResponse() {
    }

    /**
     * null when the reply has no "clientID".
     */
    public String getClientID() {
        return clientID;
    }
}
