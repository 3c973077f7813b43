package qsbk.app.core.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One picture of a user's album; status 1 while it is being uploaded.
 */
public class Gallery implements Serializable {
    public long id;
    @SerializedName("gallery_url")
    public String galleryUrl;
    public int status;
    /** Set once the picture was shown in the preview. */
    public boolean viewed;

    public Gallery() {
    }

    public Gallery(String galleryUrl) {
        this.galleryUrl = galleryUrl;
    }
}
