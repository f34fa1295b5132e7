package ru.dalnedor.otf.core.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** Общая часть ответа сервера. Поля открыты: часть кода читает их напрямую. */
public class CommonResult {

    @Expose
    @SerializedName("success")
    public boolean success;

    @Expose
    @SerializedName("errDescription")
    public String errDescription;

    /** 215 — проект больше не существует (Utils сбрасывает город и проект). */
    @Expose
    @SerializedName("errorCode")
    public int errorCode;

    public CommonResult() {
    }

    public boolean isSuccess() {
        return success;
    }

    /** Никогда не null. */
    public String getErrDescription() {
        return (errDescription == null) ? "" : errDescription;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
