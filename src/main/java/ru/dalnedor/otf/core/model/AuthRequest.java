/*
 * Request that adds a phone number to the base request fields. The no-argument constructor leaves
 * the phone null until setPhone is called.
 */
package ru.dalnedor.otf.core.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ru.dalnedor.otf.core.model.request.BaseRequest;

/** userAuthorization: сервер отправляет одноразовый код на телефон. */
public class AuthRequest extends BaseRequest {

    @Expose
    @SerializedName("phone")
    private String phone;

    public AuthRequest() {
    }

    public AuthRequest(String phone) {
        this.phone = phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
