package ru.dalnedor.otf.core.model.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ru.dalnedor.otf.App;

/** Тело запроса с id проекта; от него наследуются все остальные запросы. */
public class BaseRequest {

    @Expose
    @SerializedName("appID")
    private String appID;

    public BaseRequest() {
        appID = App.Companion.getAppID();
    }

    public String getAppID() {
        return appID;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }
}
