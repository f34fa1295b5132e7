/*
 * One priced cell in a section, with a back reference to its section that is filled only through
 * setParentSection.
 */
package ru.dalnedor.otf.core.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SectionCell {

    @Expose
    @SerializedName("id")
    private int id;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("price")
    private float price;

    // transient: обратная ссылка дала бы цикл при сериализации Gson
    private transient Section parentSection;

    public SectionCell() {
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
     * Null until setParentSection is called, because Gson skips transient fields when reading as
     * well as writing.
     */
    public Section getParentSection() {
        return parentSection;
    }

    /**
     * Stores the given section without adding this cell to that section's cells.
     */
    public void setParentSection(Section parentSection) {
        this.parentSection = parentSection;
    }
}
