/*
 * Selected modifier stored on a basket product: a snapshot of a ModItem's id, name, price and
 * count.
 */
package ru.dalnedor.otf.core.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** Выбранный модификатор товара в корзине. */
public class SimpleModItem {

    @Expose
    @SerializedName("id")
    private int id;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("price")
    private float price;

    @Expose
    @SerializedName("count")
    private int count;

    /**
     * Used when Gson reads JSON; fields keep their defaults for missing keys.
     */
    public SimpleModItem() {
    }

    /** Отмеченный модификатор с количеством 0 считается один раз, как в цене карточки товара. */
    public SimpleModItem(ModItem mod) {
        this.id = mod.getId();
        this.name = mod.getName();
        this.price = mod.getPrice();
        // Example: a checked modifier with count 0 is stored as 1, and one with count 3 keeps 3; a
        // negative count also becomes 1.
        this.count = Math.max(mod.getCount(), 1);
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public float getPrice() {
        return price;
    }

    public int getCount() {
        return count;
    }
}
