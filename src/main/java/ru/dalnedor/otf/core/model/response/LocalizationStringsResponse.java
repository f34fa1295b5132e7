/*
 * Gson model of the project's display texts: the order-done subtitles, the order timer text, the
 * closing greeting and the closed-hours message. Each getter returns the raw field, which is null
 * when the key is missing. LocalizationManager stores this object as JSON and replaces null or
 * blank texts with its own defaults.
 */
package ru.dalnedor.otf.core.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** Тексты проекта; null — текст по умолчанию. */
public class LocalizationStringsResponse extends CommonResult {

    @Expose
    @SerializedName("orderDonePickupSubtitle")
    private String orderDonePickupSubtitle;

    /**
     * The pickup variant for an order that is followed by a confirmation call.
     */
    @Expose
    @SerializedName("orderDonePickupCallSubtitle")
    private String orderDonePickupCallSubtitle;

    @Expose
    @SerializedName("orderDoneDeliverySubtitle")
    private String orderDoneDeliverySubtitle;

    /**
     * The delivery variant with a confirmation call, although its key does not mention delivery.
     */
    @Expose
    @SerializedName("orderDoneSubtitle")
    private String orderDoneSubtitle;

    @Expose
    @SerializedName("orderTimerFinishText")
    private String orderTimerFinishText;

    @Expose
    @SerializedName("bonAppetitText")
    private String bonAppetitText;

    /**
     * Unlike the other texts, LocalizationManager supplies no default for this one.
     */
    @Expose
    @SerializedName("workTimeMessage")
    private String workTimeMessage;

    public LocalizationStringsResponse() {
    }

    public String getOrderDonePickupSubtitle() {
        return orderDonePickupSubtitle;
    }

    public String getOrderDonePickupCallSubtitle() {
        return orderDonePickupCallSubtitle;
    }

    public String getOrderDoneDeliverySubtitle() {
        return orderDoneDeliverySubtitle;
    }

    public String getOrderDoneSubtitle() {
        return orderDoneSubtitle;
    }

    public String getOrderTimerFinishText() {
        return orderTimerFinishText;
    }

    public String getBonAppetitText() {
        return bonAppetitText;
    }

    public String getWorkTimeMessage() {
        return workTimeMessage;
    }
}
