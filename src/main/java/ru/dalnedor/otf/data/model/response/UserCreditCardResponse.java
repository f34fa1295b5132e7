/*
 * Reply extending CommonResult with the user's saved cards as CreditCard objects.
 */
package ru.dalnedor.otf.data.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import ru.dalnedor.otf.core.model.response.CommonResult;
import ru.dalnedor.otf.data.model.CreditCard;

public class UserCreditCardResponse extends CommonResult {

    @Expose
    @SerializedName("cards")
    private List<CreditCard> cards;

    public UserCreditCardResponse() {
    }

    /**
     * Puts in and keeps an empty list when cards is absent, so a client with no cards gets size 0,
     * not null.
     */
    public List<CreditCard> getCards() {
        if (cards == null) cards = new ArrayList<>();
        return cards;
    }
}
