/*
 * Request body extending BaseRequest with one int id; the empty constructor leaves id at 0.
 */
package ru.dalnedor.otf.data.model.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ru.dalnedor.otf.core.model.request.BaseRequest;

/** Одно уведомление по id. */
public class NotifyRequest extends BaseRequest {

    @Expose
    @SerializedName("id")
    private int id;

    public NotifyRequest() {
    }

    public NotifyRequest(int id) {
        this.id = id;
    }
}
