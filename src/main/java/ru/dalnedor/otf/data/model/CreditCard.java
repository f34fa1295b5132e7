/*
 * Gson model of a saved card with an id and a masked number; it has no setters, so values arrive
 * only through deserialization.
 */
package ru.dalnedor.otf.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** Сохранённая карта пользователя. */
public class CreditCard {

    @Expose
    @SerializedName("id")
    private String id;

    /** Маска номера, например "**** 1234". */
    @Expose
    @SerializedName("mask")
    private String mask;

    public CreditCard() {
    }

    public String getId() {
        return id;
    }

    public String getMask() {
        return mask;
    }
}
