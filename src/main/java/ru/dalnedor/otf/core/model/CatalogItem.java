package ru.dalnedor.otf.core.model;

/**
 * Строка каталога. itemType: 1 категория, 2 товар, 3 конец категории, 4 конструктор,
 * 5 товар-кнопка, 6 последний товар нечётной группы (большие карточки).
 * Поля заполняет Repository.getCatalogItems, сервер их не присылает.
 */
public class CatalogItem {

    private int itemType;
    private int categoryID;
    private int categoryNumber;

    public CatalogItem() {
    }

    public CatalogItem(int itemType, int categoryID, int categoryNumber) {
        this.itemType = itemType;
        this.categoryID = categoryID;
        this.categoryNumber = categoryNumber;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public int getCategoryID() {
        return categoryID;
    }

    public void setCategoryID(int categoryID) {
        this.categoryID = categoryID;
    }

    public int getCategoryNumber() {
        return categoryNumber;
    }

    public void setCategoryNumber(int categoryNumber) {
        this.categoryNumber = categoryNumber;
    }
}
