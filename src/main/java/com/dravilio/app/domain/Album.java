/*
 * Holds one album as built from the API answer: its id, name, play count, cover image URL, the
 * singers' display text and its songs. It has only getters and setters, and no value is checked or
 * derived.
 */
package com.dravilio.app.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Serializable because an album travels as an intent extra, songs included. singers is the
 * display string the API sends, not a list.
 */
public class Album implements Serializable {
    private String albumID;
    private String albumName;
    private int plays;
    private String imageURL;
    private String singers;
    /**
     * This starts as an empty list, so getSongs still returns a list when the answer had no songs
     * array and setSongs was never called.
     */
    private List<Song> songs = new ArrayList<>();

    public String getAlbumID() {
        return albumID;
    }

    public void setAlbumID(String albumID) {
        this.albumID = albumID;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public int getPlays() {
        return plays;
    }

    public void setPlays(int plays) {
        this.plays = plays;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public String getSingers() {
        return singers;
    }

    public void setSingers(String singers) {
        this.singers = singers;
    }

    public List<Song> getSongs() {
        return songs;
    }

    public void setSongs(List<Song> songs) {
        // The caller's list is kept itself, not a copy.
        this.songs = songs;
    }
}
