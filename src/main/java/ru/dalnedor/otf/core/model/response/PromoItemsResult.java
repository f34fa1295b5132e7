/*
 * Binds ListResult to ProductItem so Gson reads each element as a ProductItem; it adds nothing
 * else.
 */
package ru.dalnedor.otf.core.model.response;

import ru.dalnedor.otf.core.model.ListResult;
import ru.dalnedor.otf.core.model.ProductItem;

/** getPromoItems: товары-подарки в "items". */
public class PromoItemsResult extends ListResult<ProductItem> {

    public PromoItemsResult() {
    }
}
