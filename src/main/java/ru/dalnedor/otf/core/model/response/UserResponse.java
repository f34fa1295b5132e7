/*
 * Gson model of a user profile reply: name, phone, email and the bonus balance, with the same
 * bonus fields as BonusResponse. The string getters return null for missing keys, and the float
 * getters return 0.
 */
package ru.dalnedor.otf.core.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserResponse extends CommonResult {

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("phone")
    private String phone;

    @Expose
    @SerializedName("email")
    private String email;

    /**
     * Read as a float, so fractional bonus amounts are kept.
     */
    @Expose
    @SerializedName("bonuses")
    private float bonuses;

    @Expose
    @SerializedName("bonusesToBurn")
    private float bonusesToBurn;

    /** Дата сгорания бонусов в виде для показа; может быть null. */
    @Expose
    @SerializedName("burnDate")
    private String burnDate;

    public UserResponse() {
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public float getBonuses() {
        return bonuses;
    }

    public float getBonusesToBurn() {
        return bonusesToBurn;
    }

    /**
     * Shown as it is, with no date parsing in this class.
     */
    public String getBurnDate() {
        return burnDate;
    }
}
