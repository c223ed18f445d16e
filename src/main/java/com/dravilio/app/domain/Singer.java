/*
 * Holds one singer as the API sends it. ConverterUtils.buildSinger fills it from the singerID,
 * singerName, description and imageURI keys. Songs keep lists of singers, and StorageMusicSource
 * turns those lists into one artist string.
 */
package com.dravilio.app.domain;

import java.io.Serializable;

/**
 * Serializable because a singer travels as an intent extra to the singer screen.
 */
public class Singer implements Serializable {
    private String singerID;
    private String singerName;
    private String description;
    private String imageURL;

    public void setSingerID(String singerID) {
        this.singerID = singerID;
    }

    public String getSingerName() {
        return singerName;
    }

    public void setSingerName(String singerName) {
        this.singerName = singerName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }
}
