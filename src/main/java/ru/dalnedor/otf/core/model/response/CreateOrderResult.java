/*
 * Gson model of a placed order: number, total, ordered lines, accessories, delivery text, delivery
 * type and minutes to readiness. Both list getters replace a missing list with an empty ArrayList
 * and store it in the field. Lists appended through the getters therefore keep their additions on
 * later calls.
 */
package ru.dalnedor.otf.core.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import ru.dalnedor.otf.core.model.ProductItemSimple;

/** Оформленный заказ (ответ performOrder, App.lastOrder). */
public class CreateOrderResult extends CommonResult {

    /** Номер заказа. */
    @Expose
    @SerializedName("name")
    private String name;

    /**
     * A float, so a sum such as 0.1 + 0.2 may not be exact until it is rounded for display.
     */
    @Expose
    @SerializedName("totalPrice")
    private float totalPrice;

    @Expose
    @SerializedName("productsList")
    private List<ProductItemSimple> productsList;

    /**
     * Read from its own "accessories" key, separately from productsList.
     */
    @Expose
    @SerializedName("accessories")
    private List<ProductItemSimple> accessories;

    /** null — строка доставки скрыта. */
    @Expose
    @SerializedName("deliveryPriceDescription")
    private String deliveryPriceDescription;

    /** Порядковый номер DeliveryType: 0 — доставка, 1 — самовывоз. */
    @Expose
    @SerializedName("deliveryType")
    private int deliveryType;

    /** Минут до готовности. */
    @Expose
    @SerializedName("minutes")
    private int minutes;

    public CreateOrderResult() {
    }

    public String getName() {
        return name;
    }

    public float getTotalPrice() {
        return totalPrice;
    }

    /** Изменяемый список: OrderDoneActivity дописывает в него accessories. */
    public List<ProductItemSimple> getProductsList() {
        // Created once, so a second call returns the same list together with anything appended to
        // it.
        if (productsList == null) productsList = new ArrayList<>();
        return productsList;
    }

    public List<ProductItemSimple> getAccessories() {
        if (accessories == null) accessories = new ArrayList<>();
        return accessories;
    }

    public String getDeliveryPriceDescription() {
        return deliveryPriceDescription;
    }

    /**
     * Returned exactly as received; no check limits it to 0 or 1.
     */
    public int getDeliveryType() {
        return deliveryType;
    }

    /**
     * 0 when the key is absent, because the int keeps its default.
     */
    public int getMinutes() {
        return minutes;
    }
}
