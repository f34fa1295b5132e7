/*
 * Request body extending BaseRequest with a phone and a card id under the JSON names phone and
 * cardID; both are fixed at construction because the class has no setters.
 */
package ru.dalnedor.otf.data.model.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ru.dalnedor.otf.core.model.request.BaseRequest;

public class DeleteCreditCardRequest extends BaseRequest {

    @Expose
    @SerializedName("phone")
    private String phone;

    @Expose
    @SerializedName("cardID")
    private String cardID;

    public DeleteCreditCardRequest() {
    }

    public DeleteCreditCardRequest(String phone, String cardID) {
        this.phone = phone;
        this.cardID = cardID;
    }
}
