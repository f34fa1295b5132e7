package ru.dalnedor.otf.core.model;

/** Порядковый номер уходит на сервер и в extra "deliveryType": 0 — доставка, 1 — самовывоз. */
public enum DeliveryType {
    DELIVERY,
    PICKUP
}
