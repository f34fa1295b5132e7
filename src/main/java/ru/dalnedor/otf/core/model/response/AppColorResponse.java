/*
 * Color scheme from the server as eleven strings: primary, background, accent, tab, tab bar,
 * dialog background and divider colors, plus text colors for primary, background and accent and a
 * secondary background text color. Each getter returns the raw string with no parsing or fallback,
 * so any conversion to a color or use of a default is left to the caller.
 */
package ru.dalnedor.otf.core.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** Цвета проекта в виде "#RRGGBB"; null — цвет по умолчанию. */
public class AppColorResponse extends CommonResult {

    @Expose
    @SerializedName("primaryColor")
    private String primaryColor;

    @Expose
    @SerializedName("primaryTextColor")
    private String primaryTextColor;

    @Expose
    @SerializedName("backgroundColor")
    private String backgroundColor;

    @Expose
    @SerializedName("backgroundTextColor")
    private String backgroundTextColor;

    /**
     * Second text color for the background, kept apart from backgroundTextColor.
     */
    @Expose
    @SerializedName("backgroundSecondaryTextColor")
    private String backgroundSecondaryTextColor;

    @Expose
    @SerializedName("accentColor")
    private String accentColor;

    @Expose
    @SerializedName("accentTextColor")
    private String accentTextColor;

    @Expose
    @SerializedName("tabColor")
    private String tabColor;

    /**
     * Separate from tabColor; each has its own key and getter.
     */
    @Expose
    @SerializedName("tabBarColor")
    private String tabBarColor;

    @Expose
    @SerializedName("dialogBackgroundColor")
    private String dialogBackgroundColor;

    @Expose
    @SerializedName("dividerColor")
    private String dividerColor;

    /**
     * All fields stay null until Gson fills them; CommonResult's fields are read along with them.
     */
    public AppColorResponse() {
    }

    public String getPrimaryColor() {
        return primaryColor;
    }

    public String getPrimaryTextColor() {
        return primaryTextColor;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public String getBackgroundTextColor() {
        return backgroundTextColor;
    }

    public String getBackgroundSecondaryTextColor() {
        return backgroundSecondaryTextColor;
    }

    public String getAccentColor() {
        return accentColor;
    }

    public String getAccentTextColor() {
        return accentTextColor;
    }

    public String getTabColor() {
        return tabColor;
    }

    public String getTabBarColor() {
        return tabBarColor;
    }

    public String getDialogBackgroundColor() {
        return dialogBackgroundColor;
    }

    public String getDividerColor() {
        // Like every getter here, it returns null when the key is missing.
        return dividerColor;
    }
}
