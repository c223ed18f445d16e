package com.dravilio.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dravilio.app.domain.Song;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/**
 * Keeps the play queue, its current index, the favorites and a few counters in one private
 * SharedPreferences file. Song lists are stored as JSON.
 */
public class StorageUtil {

    private static final String STORAGE = "com.dravilio.app.STORAGE";
    private static final String KEY_AUDIO_LIST = "audioArrayList";
    private static final String KEY_AUDIO_INDEX = "audioIndex";
    private static final String KEY_FAVORITES = "favoriteSongs";
    private static final String KEY_CURRENT_ALBUM_ID = "currentAlbumId";
    private static final String KEY_NUMBER_CLICK_SONG = "numberClickSong";

    private static final Type SONG_LIST_TYPE = new TypeToken<ArrayList<Song>>() {
    }.getType();

    private final SharedPreferences preferences;
    private final Gson gson = new Gson();

    public StorageUtil(Context context) {
        preferences = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
    }

    /**
     * Stores a copy of the list, so later changes to the caller's list are not seen.
     */
    public void storeAudio(List<Song> arrayList) {
        storeSongList(KEY_AUDIO_LIST, arrayList);
    }

    /**
     * Returns an empty list when nothing is stored.
     */
    public ArrayList<Song> loadAudio() {
        return loadSongList(KEY_AUDIO_LIST);
    }

    public void storeAudioIndex(int index) {
        preferences.edit().putInt(KEY_AUDIO_INDEX, index).apply();
    }

    /**
     * -1 when no index is stored.
     */
    public int loadAudioIndex() {
        return preferences.getInt(KEY_AUDIO_INDEX, -1);
    }

    /**
     * Returns an empty list when there are no favorites.
     */
    public List<Song> getFavoritesList() {
        return loadSongList(KEY_FAVORITES);
    }

    /**
     * A song whose songID is already a favorite is not added again.
     */
    public void addFavorite(Song song) {
        ArrayList<Song> favorites = loadSongList(KEY_FAVORITES);
        for (Song favorite : favorites) {
            if (Objects.equals(favorite.getSongID(), song.getSongID())) {
                return;
            }
        }
        favorites.add(song);
        storeSongList(KEY_FAVORITES, favorites);
    }

    public void removeFavorite(String songID) {
        ArrayList<Song> favorites = loadSongList(KEY_FAVORITES);
        Iterator<Song> iterator = favorites.iterator();
        while (iterator.hasNext()) {
            if (Objects.equals(iterator.next().getSongID(), songID)) {
                iterator.remove();
            }
        }
        storeSongList(KEY_FAVORITES, favorites);
    }

    public void storeCurrentAlbumId(String albumId) {
        preferences.edit().putString(KEY_CURRENT_ALBUM_ID, albumId).apply();
    }

    /**
     * "" when no album is stored, so callers can call equals on the result.
     */
    public String loadCurrentAlbumId() {
        return preferences.getString(KEY_CURRENT_ALBUM_ID, "");
    }

    public void storeNumberClickSong(int numberClick) {
        preferences.edit().putInt(KEY_NUMBER_CLICK_SONG, numberClick).apply();
    }

    /**
     * 0 when no count is stored.
     */
    public int loadNumberClickSong() {
        return preferences.getInt(KEY_NUMBER_CLICK_SONG, 0);
    }

    private void storeSongList(String key, List<Song> songs) {
        preferences.edit().putString(key, gson.toJson(songs, SONG_LIST_TYPE)).apply();
    }

    private ArrayList<Song> loadSongList(String key) {
        String json = preferences.getString(key, null);
        if (json == null) {
            return new ArrayList<>();
        }
        ArrayList<Song> songs = gson.fromJson(json, SONG_LIST_TYPE);
        return songs == null ? new ArrayList<Song>() : songs;
    }
}
