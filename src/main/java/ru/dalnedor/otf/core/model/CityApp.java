/*
 * Read-only server record for one project in a city: its id, name, working-hours text, description
 * and image.
 */
package ru.dalnedor.otf.core.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** Проект (заведение) в городе. */
public class CityApp {

    @Expose
    @SerializedName("appID")
    private String appID;

    @Expose
    @SerializedName("projectName")
    private String projectName;

    @Expose
    @SerializedName("modeOfOperation")
    private String modeOfOperation;

    @Expose
    @SerializedName("description")
    private String description;

    @Expose
    @SerializedName("image")
    private String image;

    public CityApp() {
    }

    public String getAppID() {
        return appID;
    }

    public String getProjectName() {
        // Returns an empty string instead of null, so the name can be shown or compared without a
        // check; every other getter here returns the raw value, which may be null.
        return (projectName == null) ? "" : projectName;
    }

    public String getModeOfOperation() {
        return modeOfOperation;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }
}
