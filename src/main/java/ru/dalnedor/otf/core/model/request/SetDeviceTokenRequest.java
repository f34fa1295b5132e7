package ru.dalnedor.otf.core.model.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** userID — id клиента от прошлой регистрации (может быть пустым), token — токен Firebase. */
public class SetDeviceTokenRequest extends BaseRequest {

    @Expose
    @SerializedName("userID")
    private String userID;

    @Expose
    @SerializedName("token")
    private String token;

    public SetDeviceTokenRequest() {
    }

    public SetDeviceTokenRequest(String userID, String token) {
        this.userID = userID;
        this.token = token;
    }
}
