/*
 * Menu product as served in the catalog, reused for basket lines. Server fields describe the dish,
 * while count, selectedModifiers and linePrice hold the basket state. As a CatalogItem subclass it
 * also carries the local itemType and category position. Null handling differs between text
 * getters: description, proteins, fats and carbs return empty strings for null, while name,
 * imgUrl, weight and calories may return null.
 */
package ru.dalnedor.otf.core.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Товар меню. В корзине тот же класс хранит количество (count), выбранные модификаторы
 * и цену строки от сервера (linePrice).
 */
public class ProductItem extends CatalogItem {

    @Expose
    @SerializedName("id")
    private int id;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("description")
    private String description;

    @Expose
    @SerializedName("imgUrl")
    private String imgUrl;

    @Expose
    @SerializedName("price")
    private float price;

    @Expose
    @SerializedName("weight")
    private String weight;

    @Expose
    @SerializedName("calories")
    private String calories;

    @Expose
    @SerializedName("proteins")
    private String proteins;

    @Expose
    @SerializedName("fats")
    private String fats;

    @Expose
    @SerializedName("carbs")
    private String carbs;

    /**
     * Smallest allowed quantity; 0 when the key is missing.
     */
    @Expose
    @SerializedName("minimalCount")
    private int minimalCount;

    /**
     * Integer id list; getModGroups turns null into a stored empty list.
     */
    @Expose
    @SerializedName("modGroups")
    private List<Integer> modGroups;

    @Expose
    @SerializedName("showAsButton")
    private boolean showAsButton;

    @Expose
    @SerializedName("ageRestriction")
    private boolean ageRestriction;

    /**
     * Basket quantity; a product read from the catalog without this key has 0.
     */
    @Expose
    @SerializedName("count")
    private int count;

    @Expose
    @SerializedName("selectedModifiers")
    private List<SimpleModItem> selectedModifiers;

    /** Сумма строки корзины по ответу updateBasket; 0, пока сервер её не прислал. */
    @Expose
    @SerializedName("linePrice")
    private float linePrice;

    public ProductItem() {
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        // Empty string instead of null; weight and calories below have no such fallback.
        return (description == null) ? "" : description;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public float getPrice() {
        return price;
    }

    public String getWeight() {
        return weight;
    }

    public String getCalories() {
        return calories;
    }

    public String getProteins() {
        return (proteins == null) ? "" : proteins;
    }

    public String getFats() {
        return (fats == null) ? "" : fats;
    }

    public String getCarbs() {
        return (carbs == null) ? "" : carbs;
    }

    public int getMinimalCount() {
        return minimalCount;
    }

    /**
     * Never returns null; the list it returns is the stored one, so edits to it persist.
     */
    public List<Integer> getModGroups() {
        if (modGroups == null) modGroups = new ArrayList<>();
        return modGroups;
    }

    public boolean isShowAsButton() {
        return showAsButton;
    }

    public boolean hasAgeRestriction() {
        return ageRestriction;
    }

    /**
     * Plain field read with no link to minimalCount; the setter below does not enforce that limit
     * either.
     */
    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Replaces null with a stored empty list, so adding to the result changes this product's
     * selection.
     */
    public List<SimpleModItem> getSelectedModifiers() {
        if (selectedModifiers == null) selectedModifiers = new ArrayList<>();
        return selectedModifiers;
    }

    /**
     * Stores the given reference as is; null is allowed and later reads as an empty list through
     * the getter.
     */
    public void setSelectedModifiers(List<SimpleModItem> selectedModifiers) {
        this.selectedModifiers = selectedModifiers;
    }

    public float getLinePrice() {
        return linePrice;
    }

    public void setLinePrice(float linePrice) {
        this.linePrice = linePrice;
    }
}
