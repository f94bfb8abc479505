package com.galtaren.webapp.api.galtaren.wrapper;

import com.google.gson.annotations.SerializedName;
import com.galtaren.webapp.api.galtaren.model.Story;

import java.util.ArrayList;

/**
 * <pre>
 * com.galtaren.webapp.api.galtaren.wrapper
 * Wrapper Class
 *
 * Holds the "stories" list of an API response.
 * </pre>
 */

public class StoriesWrapper {
    @SerializedName("stories")
    public ArrayList<Story> stories;
}
