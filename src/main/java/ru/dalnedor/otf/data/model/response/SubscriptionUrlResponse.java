/*
 * Reply extending CommonResult with one url string; getUrl returns it as read, or null when the
 * JSON has no url.
 */
package ru.dalnedor.otf.data.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ru.dalnedor.otf.core.model.response.CommonResult;

/** Страница оплаты подписки. */
public class SubscriptionUrlResponse extends CommonResult {

    @Expose
    @SerializedName("url")
    private String url;

    public SubscriptionUrlResponse() {
    }

    public String getUrl() {
        return url;
    }
}
