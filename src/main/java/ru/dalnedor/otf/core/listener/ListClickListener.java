/*
 * Callback for a tapped list item; CatalogAdapter passes products.
 */
package ru.dalnedor.otf.core.listener;

public interface ListClickListener<T> {
    void onItemClick(T item);
}
