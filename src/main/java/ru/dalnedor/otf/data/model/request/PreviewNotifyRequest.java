/*
 * Request body extending BaseRequest with the client's userID, the same shape as
 * BadgeStatusRequest; the id is set only through the constructor.
 */
package ru.dalnedor.otf.data.model.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ru.dalnedor.otf.core.model.request.BaseRequest;

/** Список уведомлений клиента. */
public class PreviewNotifyRequest extends BaseRequest {

    @Expose
    @SerializedName("userID")
    private String userID;

    public PreviewNotifyRequest() {
    }

    public PreviewNotifyRequest(String userID) {
        this.userID = userID;
    }
}
