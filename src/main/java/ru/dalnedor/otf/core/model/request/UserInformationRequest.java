/*
 * Profile update body filled through setters: phone, name, email, sex as an int and birthday as a
 * string, plus appID from BaseRequest.
 */
package ru.dalnedor.otf.core.model.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserInformationRequest extends BaseRequest {

    @Expose
    @SerializedName("phone")
    private String phone;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("email")
    private String email;

    /**
     * Primitive int, so an unset sex is written as 0.
     */
    @Expose
    @SerializedName("sex")
    private int sex;

    /**
     * Plain string; its format is not checked or converted here.
     */
    @Expose
    @SerializedName("birthDay")
    private String birthDay;

    public UserInformationRequest() {
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setBirthDay(String birthDay) {
        this.birthDay = birthDay;
    }
}
