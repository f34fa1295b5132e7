/*
 * Reply extending CommonResult with the client id and the client's name. The getters return both
 * as read, so either one is null when the JSON omits it.
 */
package ru.dalnedor.otf.data.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ru.dalnedor.otf.core.model.response.CommonResult;

/** Код верный (success): id клиента и его имя, если оно известно. */
public class CheckSmsCodeResponse extends CommonResult {

    @Expose
    @SerializedName("clientID")
    private String clientID;

    @Expose
    @SerializedName("name")
    private String name;

    public CheckSmsCodeResponse() {
    }

    public String getClientID() {
        return clientID;
    }

    public String getName() {
        return name;
    }
}
