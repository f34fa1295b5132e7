/*
 * Request carrying a street search query; appID is filled by BaseRequest's constructor.
 */
package ru.dalnedor.otf.core.model.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SearchStreetRequest extends BaseRequest {

    @Expose
    @SerializedName("query")
    private String query;

    public SearchStreetRequest() {
    }

    public SearchStreetRequest(String query) {
        this.query = query;
    }
}
