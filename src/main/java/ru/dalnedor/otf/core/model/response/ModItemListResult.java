/*
 * Binds ListResult to ModItem so Gson reads each list element as a ModItem; it adds nothing else.
 */
package ru.dalnedor.otf.core.model.response;

import ru.dalnedor.otf.core.model.ListResult;
import ru.dalnedor.otf.core.model.ModItem;

/** getModList: модификаторы в "items". */
public class ModItemListResult extends ListResult<ModItem> {

    public ModItemListResult() {
    }
}
