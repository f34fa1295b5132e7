/*
 * Body for a review: phone, order id, rating and comment, all set through the constructor, with no
 * getters or setters.
 */
package ru.dalnedor.otf.core.model.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** Оценка заказа из истории (1-5) с комментарием. */
public class ReviewRequest extends BaseRequest {

    @Expose
    @SerializedName("phone")
    private String phone;

    @Expose
    @SerializedName("orderID")
    private int orderID;

    @Expose
    @SerializedName("rating")
    private int rating;

    @Expose
    @SerializedName("comment")
    private String comment;

    public ReviewRequest() {
    }

    /**
     * Stores the rating as given; the 1-5 range is not checked here.
     */
    public ReviewRequest(String phone, int orderID, int rating, String comment) {
        this.phone = phone;
        this.orderID = orderID;
        this.rating = rating;
        this.comment = comment;
    }
}
