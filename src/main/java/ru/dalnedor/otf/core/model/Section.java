/*
 * Named section of a constructor, holding its list of cells.
 */
package ru.dalnedor.otf.core.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Section {

    @Expose
    @SerializedName("id")
    private int id;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("cells")
    private List<SectionCell> cells;

    public Section() {
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns a stored list and never null; cells read from JSON do not get their parentSection
     * set here.
     */
    public List<SectionCell> getCellsListOfSection() {
        if (cells == null) cells = new ArrayList<>();
        return cells;
    }
}
