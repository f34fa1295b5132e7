/*
 * Generic response wrapper adding an items list of any element type to CommonResult's fields.
 */
package ru.dalnedor.otf.core.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import ru.dalnedor.otf.core.model.response.CommonResult;

public class ListResult<T> extends CommonResult {

    @Expose
    @SerializedName("items")
    private List<T> items;

    public ListResult() {
    }

    /** Изменяемый список (MainActivity сортирует его на месте). */
    public List<T> getItems() {
        // A null list becomes a stored empty one, so callers can iterate or sort without checking
        // for null.
        if (items == null) items = new ArrayList<>();
        return items;
    }
}
