/*
 * Rules for one group of modifiers: its id and name, whether a choice is required, how selection
 * works, and the lower and upper limits on chosen modifiers.
 */
package ru.dalnedor.otf.core.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ModGroupItem {

    @Expose
    @SerializedName("id")
    private int id;

    @Expose
    @SerializedName("name")
    private String name;

    /**
     * Primitive boolean, so a missing key means the group is not required.
     */
    @Expose
    @SerializedName("required")
    private boolean required;

    /**
     * 1 — количество каждого модификатора, 2 и 5 — несколько отметок, 3 — количество (только показ),
     * 4 — один из группы, с зависимыми группами.
     */
    @Expose
    @SerializedName("selectionType")
    private int selectionType;

    /** 0 — без ограничения. */
    @Expose
    @SerializedName("maxCountMod")
    private int maxCountMod;

    /**
     * Primitive int: a missing key gives 0.
     */
    @Expose
    @SerializedName("minCountMod")
    private int minCountMod;

    public ModGroupItem() {
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isRequired() {
        return required;
    }

    /**
     * Returns the raw code; values outside those listed in the field comment pass through
     * unchanged.
     */
    public int getSelectionType() {
        return selectionType;
    }

    public int getMaxCountMod() {
        return maxCountMod;
    }

    public int getMinCountMod() {
        return minCountMod;
    }
}
