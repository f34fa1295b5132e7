/*
 * Request body extending BaseRequest with only a phone under the JSON name phone, fixed at
 * construction.
 */
package ru.dalnedor.otf.data.model.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ru.dalnedor.otf.core.model.request.BaseRequest;

public class UserCreditCardRequest extends BaseRequest {

    @Expose
    @SerializedName("phone")
    private String phone;

    public UserCreditCardRequest() {
    }

    public UserCreditCardRequest(String phone) {
        this.phone = phone;
    }
}
