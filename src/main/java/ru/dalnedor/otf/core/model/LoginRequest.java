/*
 * Login body with the phone and the SMS code; appID comes from BaseRequest's constructor.
 */
package ru.dalnedor.otf.core.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ru.dalnedor.otf.core.model.request.BaseRequest;

/** checkSmsCode: телефон и код из SMS. */
public class LoginRequest extends BaseRequest {

    @Expose
    @SerializedName("phone")
    private String phone;

    @Expose
    @SerializedName("code")
    private String code;

    public LoginRequest() {
    }

    /**
     * Fill it either through this constructor or through the no-arg one plus both setters; there
     * are no getters, and the values reach the body through the fields.
     */
    public LoginRequest(String phone, String code) {
        this.phone = phone;
        this.code = code;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
