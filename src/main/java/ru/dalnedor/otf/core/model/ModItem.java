/*
 * Modifier from the server, extended with local count and selected fields that no JSON key fills.
 * clone yields a copy whose two group lists are new lists. The name is an immutable String and the
 * rest are primitives, so changes to the copy's selection state or lists do not reach the source.
 */
package ru.dalnedor.otf.core.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Модификатор. count и selected — состояние выбора в карточке товара, сервер их не присылает.
 */
public class ModItem implements Cloneable {

    @Expose
    @SerializedName("id")
    private int id;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("price")
    private float price;

    /** Группы, в которые входит модификатор. */
    @Expose
    @SerializedName("groups")
    private List<Integer> groups;

    /** Группы, которые открывает выбор модификатора (selectionType 4). */
    @Expose
    @SerializedName("groupsDependency")
    private List<Integer> groupsDependency;

    /**
     * Per-modifier quantity limit; 0 when the key is missing.
     */
    @Expose
    @SerializedName("maxCount")
    private int maxCount;

    /** Скидка на товар при выборе модификатора. */
    @Expose
    @SerializedName("parentProductDiscount")
    private float parentProductDiscount;

    /** "1" — процент, "2" — сумма. */
    @Expose
    @SerializedName("parentProductDiscountType")
    private String parentProductDiscountType;

    /**
     * Local quantity chosen on the product card; starts at 0 for every modifier read or created.
     */
    private int count;
    private boolean selected;

    public ModItem() {
    }

    @Override
    public ModItem clone() {
        // super.clone copies every field shallowly. The two lists are then rebuilt through the
        // getters, which also turns a null list into an empty one in both the original and the
        // copy.
        try {
            ModItem copy = (ModItem) super.clone();
            copy.groups = new ArrayList<>(getGroups());
            copy.groupsDependency = new ArrayList<>(getGroupsDependency());
            return copy;
        } catch (CloneNotSupportedException e) {
            // Cannot happen, since the class implements Cloneable; wrapping keeps clone free of a
            // checked exception.
            throw new AssertionError(e);
        }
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

    /**
     * Replaces a null list with a stored empty one, so the result is never null and additions
     * persist.
     */
    public List<Integer> getGroups() {
        if (groups == null) groups = new ArrayList<>();
        return groups;
    }

    public List<Integer> getGroupsDependency() {
        if (groupsDependency == null) groupsDependency = new ArrayList<>();
        return groupsDependency;
    }

    public int getMaxCount() {
        return maxCount;
    }

    /**
     * Unlike the other server fields, maxCount has a setter, so the limit can be changed after
     * loading.
     */
    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public float getParentProductDiscount() {
        return parentProductDiscount;
    }

    public String getParentProductDiscountType() {
        return parentProductDiscountType;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
