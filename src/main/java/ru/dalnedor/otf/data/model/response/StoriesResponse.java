/*
 * Reply extending CommonResult with a list of stories, each a nested Story holding an id, a title
 * and an image URL read from JSON.
 */
package ru.dalnedor.otf.data.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import ru.dalnedor.otf.core.model.response.CommonResult;

public class StoriesResponse extends CommonResult {

    @Expose
    @SerializedName("stories")
    private List<Story> stories;

    public StoriesResponse() {
    }

    /**
     * Creates and stores an empty list when the JSON had none, so the same list is returned on
     * every call.
     */
    public List<Story> getStories() {
        if (stories == null) stories = new ArrayList<>();
        return stories;
    }

    /**
     * Static nested class, so it can be built without a StoriesResponse instance; its getters
     * return the fields unchanged, null when absent.
     */
    public static class Story {

        @Expose
        @SerializedName("id")
        private int id;

        @Expose
        @SerializedName("title")
        private String title;

        @Expose
        @SerializedName("imageUrl")
        private String imageUrl;

        public Story() {
        }

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getImageUrl() {
            return imageUrl;
        }
    }
}
