/*
 * Gson model of the launch screen reply, carrying one image URL besides the CommonResult status
 * fields.
 */
package ru.dalnedor.otf.core.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LaunchScreenResponse extends CommonResult {

    @Expose
    @SerializedName("imageUrl")
    private String imageUrl;

    public LaunchScreenResponse() {
    }

    /**
     * null when the reply has no "imageUrl".
     */
    public String getImageUrl() {
        return imageUrl;
    }
}
