/*
 * Reply extending CommonResult with the client's notifications, each one a PreviewNotify.
 */
package ru.dalnedor.otf.data.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import ru.dalnedor.otf.core.model.response.CommonResult;
import ru.dalnedor.otf.data.model.PreviewNotify;

public class PreviewNotifyResponse extends CommonResult {

    @Expose
    @SerializedName("notifications")
    private List<PreviewNotify> notifications;

    public PreviewNotifyResponse() {
    }

    /**
     * Turns a missing list into an empty ArrayList stored in the field, so items a caller adds
     * stay in this response.
     */
    public List<PreviewNotify> getNotifications() {
        if (notifications == null) notifications = new ArrayList<>();
        return notifications;
    }
}
