/*
 * Mutable notification model shown in the list, filled from JSON by Gson or field by field through
 * the setters, as NotificationEntity.toPreviewNotify does.
 */
package ru.dalnedor.otf.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** Уведомление в списке. */
public class PreviewNotify {

    @Expose
    @SerializedName("id")
    private int id;

    @Expose
    @SerializedName("title")
    private String title;

    @Expose
    @SerializedName("message")
    private String message;

    /**
     * Starts as "" when the object is constructed; getImageUrl and setImageUrl also map null to
     * "", so callers see "" for a missing image.
     */
    @Expose
    @SerializedName("imageUrl")
    private String imageUrl = "";

    /** "yyyy-M-d" */
    @Expose
    @SerializedName("date")
    private String date;

    public PreviewNotify() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /** Никогда не null; "" — без картинки. */
    public String getImageUrl() {
        return (imageUrl == null) ? "" : imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = (imageUrl == null) ? "" : imageUrl;
    }

    public String getDate() {
        return date;
    }

    /**
     * Stored as given, with no check of the format.
     */
    public void setDate(String date) {
        this.date = date;
    }
}
