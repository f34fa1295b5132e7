package ru.dalnedor.otf.core.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import ru.dalnedor.otf.core.model.ProductItemSimple;

/** Ответ updateBasket: цена корзины, посчитанная сервером. */
public class BasketResponse extends CommonResult {

    /** Сумма товаров с модификаторами (без доставки). */
    @Expose
    @SerializedName("totalPrice")
    private float totalPrice;

    @Expose
    @SerializedName("deliveryPrice")
    private float deliveryPrice;

    /** Текст для всплывающего окна, показывается при showAlert. */
    @Expose
    @SerializedName("message")
    private String message;

    @Expose
    @SerializedName("showAlert")
    private boolean showAlert;

    /** Строки в порядке запроса; price — сумма строки. */
    @Expose
    @SerializedName("products")
    private List<ProductItemSimple> products;

    public BasketResponse() {
    }

    public float getTotalPrice() {
        return totalPrice;
    }

    public float getDeliveryPrice() {
        return deliveryPrice;
    }

    public String getMessage() {
        return message;
    }

    public boolean isShowAlert() {
        return showAlert;
    }

    public List<ProductItemSimple> getProducts() {
        if (products == null) products = new ArrayList<>();
        return products;
    }
}
