/*
 * Request body extending BaseRequest with a userID; the class has only constructors, so the id
 * cannot change after it is built.
 */
package ru.dalnedor.otf.data.model.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ru.dalnedor.otf.core.model.request.BaseRequest;

/** Есть ли у клиента непрочитанные уведомления (ответ: success). */
public class BadgeStatusRequest extends BaseRequest {

    @Expose
    @SerializedName("userID")
    private String userID;

    public BadgeStatusRequest() {
    }

    public BadgeStatusRequest(String userID) {
        this.userID = userID;
    }
}
