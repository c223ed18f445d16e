/*
 * Holds one song author as the API sends it: id, name, description and image URL. It is
 * Serializable because each Song keeps a list of authors and is serialized with them.
 */
package com.dravilio.app.domain;

import java.io.Serializable;

public class Author implements Serializable {
    private String authorID;
    private String authorName;
    private String description;
    private String imageURL;

    public void setAuthorID(String authorID) {
        this.authorID = authorID;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }
}
