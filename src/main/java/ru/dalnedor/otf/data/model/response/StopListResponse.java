/*
 * Reply extending CommonResult with the ids of stopped products and the ids of stopped modifiers,
 * kept as two separate lists.
 */
package ru.dalnedor.otf.data.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import ru.dalnedor.otf.core.model.response.CommonResult;

/** Недоступные сейчас товары и модификаторы (id). */
public class StopListResponse extends CommonResult {

    @Expose
    @SerializedName("products")
    private List<Integer> products;

    @Expose
    @SerializedName("modifiers")
    private List<Integer> modifiers;

    public StopListResponse() {
    }

    /**
     * Each getter turns a missing list into an empty one and keeps it, so an empty list looks the
     * same whether nothing is stopped or the field was absent.
     */
    public List<Integer> getProducts() {
        if (products == null) products = new ArrayList<>();
        return products;
    }

    public List<Integer> getModifiers() {
        if (modifiers == null) modifiers = new ArrayList<>();
        return modifiers;
    }
}
