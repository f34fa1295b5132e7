/*
 * Callbacks for repeating or rating an order in a list.
 */
package ru.dalnedor.otf.core.listener;

import ru.dalnedor.otf.core.model.OrderInfo;

public interface OrdersListListener {
    void onRepeatOrderClick(OrderInfo order);

    void onRateOrderClick(OrderInfo order);
}
