/*
 * Gson model of a bonus balance reply. The fields come from the JSON keys named in
 * @SerializedName, and the success and error details come from CommonResult.
 */
package ru.dalnedor.otf.core.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BonusResponse extends CommonResult {

    @Expose
    @SerializedName("bonuses")
    private float bonuses;

    /**
     * Kept apart from bonuses. When the key is absent the float stays at its default of 0.
     */
    @Expose
    @SerializedName("bonusesToBurn")
    private float bonusesToBurn;

    /** Дата сгорания бонусов в виде для показа; может быть null. */
    @Expose
    @SerializedName("burnDate")
    private String burnDate;

    public BonusResponse() {
    }

    public float getBonuses() {
        return bonuses;
    }

    public float getBonusesToBurn() {
        return bonusesToBurn;
    }

    public String getBurnDate() {
        return burnDate;
    }
}
