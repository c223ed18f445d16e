/*
 * Holds one track, as ConverterUtils.buildSong fills it from the API JSON. StorageUtil stores
 * these songs as JSON in the play queue and favorites. StorageMusicSource reads them back into
 * track metadata. The class has only getters and setters, and no value is checked.
 */
package com.dravilio.app.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One track as the API returns it. duration is in milliseconds. singers and authors start as
 * empty lists, so adapters can loop over them before they are set.
 */
public class Song implements Serializable {
    private String songID;
    private String songName;
    private String description;
    /**
     * This is kept as the raw string from the JSON, and nothing here parses it as a date.
     */
    private String dateCreate;
    private String genre;
    private int plays;
    /**
     * It is filled from the JSON key trackURI, and StorageMusicSource hands it on as the track
     * source.
     */
    private String songURL;
    /**
     * The value holds whole seconds only, because buildSong drops the fraction before multiplying:
     * 215.7 s becomes 215000.
     */
    private long duration;
    private String thumbURL;
    private List<Singer> singers = new ArrayList<>();
    private List<Author> authors = new ArrayList<>();

    public String getSongID() {
        return songID;
    }

    public void setSongID(String songID) {
        this.songID = songID;
    }

    public String getSongName() {
        return songName;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDateCreate(String dateCreate) {
        this.dateCreate = dateCreate;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public int getPlays() {
        return plays;
    }

    public void setPlays(int plays) {
        this.plays = plays;
    }

    public String getSongURL() {
        return songURL;
    }

    public void setSongURL(String songURL) {
        this.songURL = songURL;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getThumbURL() {
        return thumbURL;
    }

    public void setThumbURL(String thumbURL) {
        this.thumbURL = thumbURL;
    }

    public List<Singer> getSingers() {
        return singers;
    }

    public void setSingers(List<Singer> singers) {
        // The given list replaces the initial empty one without being copied.
        this.singers = singers;
    }

    public List<Author> getAuthors() {
        return authors;
    }

    public void setAuthors(List<Author> authors) {
        this.authors = authors;
    }
}
