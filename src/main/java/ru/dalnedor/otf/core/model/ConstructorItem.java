/*
 * Full constructor record: an id and name plus an ordered list of sections, each holding its own
 * cells.
 */
package ru.dalnedor.otf.core.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ConstructorItem {

    @Expose
    @SerializedName("id")
    private int id;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("sections")
    private List<Section> sections;

    public ConstructorItem() {
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Replaces null with a stored empty list, so callers always get the same mutable list, even
     * when the JSON had no sections.
     */
    public List<Section> getSectionsList() {
        if (sections == null) sections = new ArrayList<>();
        return sections;
    }
}
