/*
 * Turns the API's JSON objects into Album, Song, Singer and Author objects. buildAlbum calls
 * buildSong for each entry of an optional songs array. buildSong calls buildSinger and buildAuthor
 * for each entry of its required singers and authors arrays. An error inside one song of an album
 * is caught for that song alone. An error in a song's singers or authors fails that whole song.
 */
package com.dravilio.app.utils;

import com.dravilio.app.domain.Album;
import com.dravilio.app.domain.Author;
import com.dravilio.app.domain.Singer;
import com.dravilio.app.domain.Song;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds domain objects from API JSON. A missing or mistyped key throws JSONException, and the
 * callers skip that item.
 */
public class ConverterUtils {
    private static final String TAG = LogHelper.makeLogTag(ConverterUtils.class);

    /**
     * The album/getAlbum answer also carries a "songs" array. A song in it that fails to build is
     * skipped and the others are kept.
     */
    public static Album buildAlbum(JSONObject item) throws JSONException {
        Album album = new Album();
        album.setAlbumID(item.getString("albumID"));
        album.setAlbumName(item.getString("albumName"));
        album.setPlays(item.getInt("plays"));
        // The key is imageURI, but it is stored in the imageURL field.
        album.setImageURL(item.getString("imageURI"));
        album.setSingers(item.getString("singers"));

        // optJSONArray gives null when songs is absent, and then the album keeps its initial empty
        // list.
        JSONArray songs = item.optJSONArray("songs");
        if (songs != null) {
            List<Song> songList = new ArrayList<>();
            for (int i = 0; i < songs.length(); i++) {
                // The try sits inside the loop so that one bad song does not lose the rest. For
                // example, five songs with the third lacking trackURI leave four.
                try {
                    songList.add(buildSong(songs.getJSONObject(i)));
                } catch (JSONException e) {
                    LogHelper.d(TAG, "Skipped a song of album ", album.getAlbumID(), ": ", e.getMessage());
                }
            }
            album.setSongs(songList);
        }
        return album;
    }

    public static Song buildSong(JSONObject item) throws JSONException {
        Song song = new Song();
        song.setSongID(item.getString("songID"));
        song.setSongName(item.getString("songName"));
        song.setDescription(item.getString("description"));
        song.setDateCreate(item.getString("dateCreate"));
        song.setGenre(item.getString("genre"));
        song.setPlays(item.getInt("plays"));
        song.setSongURL(item.getString("trackURI"));

        // duration is in seconds; the cast drops the fraction before converting to milliseconds
        double duration = item.getDouble("duration");
        // The cast binds to duration before the multiply, so 183.9 becomes 183 and then 183000.
        song.setDuration((long) duration * 1000L);

        song.setThumbURL(item.getString("thumbURL"));

        // Unlike an album's songs, getJSONArray throws when singers is missing, so a song without
        // it is rejected.
        JSONArray singers = item.getJSONArray("singers");
        List<Singer> singerList = new ArrayList<>();
        for (int i = 0; i < singers.length(); i++) {
            // A single bad singer throws out of this loop and fails the whole song.
            singerList.add(buildSinger(singers.getJSONObject(i)));
        }
        song.setSingers(singerList);

        JSONArray authors = item.getJSONArray("authors");
        List<Author> authorList = new ArrayList<>();
        for (int i = 0; i < authors.length(); i++) {
            authorList.add(buildAuthor(authors.getJSONObject(i)));
        }
        song.setAuthors(authorList);
        return song;
    }

    public static Singer buildSinger(JSONObject item) throws JSONException {
        Singer singer = new Singer();
        singer.setSingerID(item.getString("singerID"));
        singer.setSingerName(item.getString("singerName"));
        singer.setDescription(item.getString("description"));
        singer.setImageURL(item.getString("imageURI"));
        return singer;
    }

    /**
     * It is private because it is reached only through buildSong's authors loop.
     */
    private static Author buildAuthor(JSONObject item) throws JSONException {
        Author author = new Author();
        author.setAuthorID(item.getString("authorID"));
        author.setAuthorName(item.getString("authorName"));
        author.setDescription(item.getString("description"));
        author.setImageURL(item.getString("imageURI"));
        return author;
    }
}
