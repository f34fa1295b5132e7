/*
 * Flattens modifier groups into one list of display rows, each with a string id prefixed by its
 * kind, so a header and a modifier sharing a raw id stay distinct.
 */
package ru.dalnedor.otf.core.adapter

import ru.dalnedor.otf.core.model.ModGroupItem
import ru.dalnedor.otf.core.model.ModItem

/**
 * Элемент списка модификаторов - либо заголовок группы, либо модификатор
 */
sealed class ModDisplayItem {
    abstract val id: String
    
    data class Header(val group: ModGroupItem) : ModDisplayItem() {
        override val id: String
            get() = "group_${group.id}"
    }
    
    data class Mod(val modItem: ModItem, val group: ModGroupItem) : ModDisplayItem() {
        override val id: String
            get() = "mod_${modItem.id}"
    }
}
