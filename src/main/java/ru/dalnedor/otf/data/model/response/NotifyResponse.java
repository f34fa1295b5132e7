/*
 * Reply extending CommonResult that wraps one PreviewNotify; unlike the list replies, getNotify
 * puts no default in its place and returns null when notify is absent.
 */
package ru.dalnedor.otf.data.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ru.dalnedor.otf.core.model.response.CommonResult;
import ru.dalnedor.otf.data.model.PreviewNotify;

public class NotifyResponse extends CommonResult {

    @Expose
    @SerializedName("notify")
    private PreviewNotify notify;

    public NotifyResponse() {
    }

    public PreviewNotify getNotify() {
        return notify;
    }
}
