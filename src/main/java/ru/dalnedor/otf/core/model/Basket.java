/*
 * Holds the basket's lines and delivery choices on the client, while prices come only from server
 * replies through update. addProduct merges a product into a line with the same ID and the same
 * summed modifier counts, or else adds a separate copy made by a Gson round-trip. toBasketObject
 * turns the lines into IDs, counts and modifier pairs for the server, along with delivery type,
 * address, pickup point and time. clear empties the order but keeps where and how it is received.
 */
package ru.dalnedor.otf.core.model;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.dalnedor.otf.core.model.response.BasketResponse;
import ru.dalnedor.otf.data.model.PickupPoint;

/**
 * Корзина (App.basket). Цены считает сервер: update(BasketResponse) переносит сумму корзины,
 * стоимость доставки, сообщение и суммы строк. Сохраняется через Gson (Settings.saveLastBasket).
 */
public class Basket {

    /**
     * One shared instance serves the line copies in addProduct.
     */
    private static final Gson GSON = new Gson();

    private List<ProductItem> products = new ArrayList<>();
    private Address deliveryAddress;
    private PickupPoint pickupPoint;
    private DeliveryType deliveryType = DeliveryType.DELIVERY;
    /** Секунды эпохи; null — ближайшее время. */
    private Long deliveryTimeTimestamp;
    private String comment;
    /**
     * Set only by update from a server reply and reset by clear.
     */
    private float totalPrice;
    private float deliveryPrice;
    private String message;

    public Basket() {
    }

    public List<ProductItem> getProducts() {
        return products;
    }

    /**
     * Тот же товар с теми же модификаторами увеличивает количество строки, иначе добавляется
     * копия товара (кэш меню не меняется).
     */
    public void addProduct(ProductItem product, int count) {
        // A null product or a count of zero or less is ignored.
        if (product == null || count <= 0) return;
        for (ProductItem line : products) {
            // For example, modifiers [7×1, 7×1] and [7×2] match because modsKey sums counts per
            // modifier ID, and their order does not matter.
            if (line.getId() == product.getId()
                    && modsKey(line.getSelectedModifiers()).equals(modsKey(product.getSelectedModifiers()))) {
                line.setCount(line.getCount() + count);
                return;
            }
        }
        // The Gson round-trip creates a separate object, so later count changes do not touch the
        // menu item. Its line price is zeroed until the next server reply.
        ProductItem line = GSON.fromJson(GSON.toJson(product), ProductItem.class);
        line.setCount(count);
        line.setLinePrice(0);
        products.add(line);
    }

    public int getCountProducts() {
        int sum = 0;
        for (ProductItem line : products) sum += line.getCount();
        return sum;
    }

    /** Убирает товары, время, комментарий и цены; адрес, точка и способ получения остаются. */
    public void clear() {
        products.clear();
        deliveryTimeTimestamp = null;
        comment = null;
        totalPrice = 0;
        deliveryPrice = 0;
        message = null;
    }

    public void update(BasketResponse response) {
        if (response == null) return;
        totalPrice = response.getTotalPrice();
        deliveryPrice = response.getDeliveryPrice();
        message = response.getMessage();
        // Строки ответа идут в порядке запроса; если корзина успела измениться, они не переносятся
        List<ProductItemSimple> lines = response.getProducts();
        if (lines.size() != products.size()) return;
        for (int i = 0; i < lines.size(); i++) {
            // Prices move only where IDs match position by position; a mismatch at index 1 leaves
            // that line's previous price.
            if (lines.get(i).getId() == products.get(i).getId()) {
                products.get(i).setLinePrice(lines.get(i).getPrice());
            }
        }
    }

    public BasketObject toBasketObject(boolean withStreet) {
        BasketObject result = new BasketObject();
        List<BasketObject.Product> items = new ArrayList<>();
        for (ProductItem line : products) {
            List<BasketObject.Mod> mods = new ArrayList<>();
            for (SimpleModItem mod : line.getSelectedModifiers()) {
                mods.add(new BasketObject.Mod(mod.getId(), mod.getCount()));
            }
            items.add(new BasketObject.Product(line.getId(), line.getCount(), mods));
        }
        result.setProducts(items);
        // The delivery type is sent as its enum ordinal, so reordering the DeliveryType constants
        // changes the value the server receives.
        result.setDeliveryType(deliveryType.ordinal());
        if (deliveryAddress != null) {
            // The address is sent as a new object, so the stored one is not changed. With
            // withStreet false the street goes as null, while house, flat and the selected flag
            // are kept.
            Address address = new Address(withStreet ? deliveryAddress.getStreet() : null,
                    deliveryAddress.getHouse(), deliveryAddress.getFlat());
            address.setSelected(deliveryAddress.isSelected());
            result.setAddress(address);
        }
        if (pickupPoint != null) result.setPickupPointId(pickupPoint.getId());
        // A null timestamp is sent as null, which the field's comment defines as the nearest time.
        result.setDeliveryTimeTimestamp(deliveryTimeTimestamp);
        return result;
    }

    private static Map<Integer, Integer> modsKey(List<SimpleModItem> mods) {
        Map<Integer, Integer> key = new HashMap<>();
        // For example, [3×1, 5×2, 3×1] becomes {3=2, 5=2}.
        for (SimpleModItem mod : mods) key.merge(mod.getId(), mod.getCount(), Integer::sum);
        return key;
    }

    public Address getDeliveryAddress() {
        return deliveryAddress;
    }

    public void setDeliveryAddress(Address deliveryAddress) {
        this.deliveryAddress = deliveryAddress;
    }

    public PickupPoint getPickupPoint() {
        return pickupPoint;
    }

    public void setPickupPoint(PickupPoint pickupPoint) {
        this.pickupPoint = pickupPoint;
    }

    public DeliveryType getDeliveryType() {
        return deliveryType;
    }

    public void setDeliveryType(DeliveryType deliveryType) {
        // A null type falls back to delivery, so the field is never null.
        this.deliveryType = (deliveryType == null) ? DeliveryType.DELIVERY : deliveryType;
    }

    public Long getDeliveryTimeTimestamp() {
        return deliveryTimeTimestamp;
    }

    public void setDeliveryTimeTimestamp(Long deliveryTimeTimestamp) {
        this.deliveryTimeTimestamp = deliveryTimeTimestamp;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    /** Сумма корзины по последнему ответу сервера. */
    public float getTotalPrice() {
        return totalPrice;
    }

    public float getDeliveryPrice() {
        return deliveryPrice;
    }

    public String getMessage() {
        return message;
    }
}
