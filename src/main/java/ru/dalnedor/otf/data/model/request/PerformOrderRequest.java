/*
 * Order request body extending BaseRequest: the basket plus phone, name, payment type, comment and
 * the call-back flag, filled in through setters after construction.
 */
package ru.dalnedor.otf.data.model.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ru.dalnedor.otf.core.model.BasketObject;
import ru.dalnedor.otf.core.model.request.BaseRequest;

/** Оформление заказа: корзина (Basket.toBasketObject(true)) и данные заказа. */
public class PerformOrderRequest extends BaseRequest {

    @Expose
    @SerializedName("basket")
    private BasketObject basket;

    @Expose
    @SerializedName("phone")
    private String phone;

    @Expose
    @SerializedName("name")
    private String name;

    /** Способ оплаты из paymentTypes параметров проекта. */
    @Expose
    @SerializedName("paymentType")
    private int paymentType;

    @Expose
    @SerializedName("comment")
    private String comment;

    /** true — не перезванивать для подтверждения (extra "confirmToCall"). */
    @Expose
    @SerializedName("doNotCallBack")
    private boolean doNotCallBack;

    /**
     * Leaves paymentType at 0, doNotCallBack false and every reference field null until a setter
     * runs.
     */
    public PerformOrderRequest() {
    }

    public PerformOrderRequest(BasketObject basket) {
        this.basket = basket;
    }

    /**
     * This is the only getter, so the basket is the one field callers can read back after building
     * the request.
     */
    public BasketObject getBasket() {
        return basket;
    }

    /**
     * Replaces the basket given to the constructor, if there was one.
     */
    public void setBasket(BasketObject basket) {
        this.basket = basket;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Stored without checking it against any list of payment types.
     */
    public void setPaymentType(int paymentType) {
        this.paymentType = paymentType;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setDoNotCallBack(boolean doNotCallBack) {
        this.doNotCallBack = doNotCallBack;
    }
}
