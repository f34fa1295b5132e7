/*
 * Binds ListResult to ModGroupItem so Gson knows the element type of its list; it adds no fields.
 */
package ru.dalnedor.otf.core.model.response;

import ru.dalnedor.otf.core.model.ListResult;
import ru.dalnedor.otf.core.model.ModGroupItem;

/** getModGroupList: группы модификаторов в "items". */
public class ModGroupListResult extends ListResult<ModGroupItem> {

    public ModGroupListResult() {
    }
}
