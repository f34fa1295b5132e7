/*
 * Request body pairing a phone number with a Firebase token, sent under the JSON keys phone and
 * token_firebase.
 */
package ru.dalnedor.otf.core.model.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SubscribeOnIikoNotificationRequest extends BaseRequest {

    @Expose
    @SerializedName("phone")
    private String phone;

    @Expose
    @SerializedName("token_firebase")
    private String token_firebase;

    public SubscribeOnIikoNotificationRequest(String phone, String token_firebase) {
        this.phone = phone;
        this.token_firebase = token_firebase;
    }

    @Override
    public String toString() {
        return "SubscribeOnIikoNotificationRequest{" +
                "phone ='" + phone + '\'' +
                ", firebaseToken=" + token_firebase +
                '}';
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * Writes the field sent under the token_firebase key; toString prints it labelled as
     * firebaseToken.
     */
    public void setTokenFirebase(String token_firebase) {
        this.token_firebase = token_firebase;
    }
}
