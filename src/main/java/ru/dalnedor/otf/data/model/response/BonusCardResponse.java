package ru.dalnedor.otf.data.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ru.dalnedor.otf.core.model.response.CommonResult;

/** Бонусная карта клиента: готовая картинка QR или код, из которого QR строит приложение. */
public class BonusCardResponse extends CommonResult {

    @Expose
    @SerializedName("imageUrl")
    private String imageUrl;

    @Expose
    @SerializedName("bonusCardCode")
    private String bonusCardCode;

    public BonusCardResponse() {
    }

    /** Никогда не null. */
    public String getImageUrl() {
        return (imageUrl == null) ? "" : imageUrl;
    }

    public String getBonusCardCode() {
        return bonusCardCode;
    }
}
