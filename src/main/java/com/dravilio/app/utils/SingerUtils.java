package com.dravilio.app.utils;

import com.dravilio.app.domain.Album;
import com.dravilio.app.domain.Singer;
import com.dravilio.app.domain.Song;

/**
 * @see {@link Singer};
 */
public class SingerUtils {
    /**
     * mode is ignored and the album's stored string is returned.
     */
    public static String getSingersOfAlbumToString(Album album, int mode) {
        return album.getSingers();
    }

    public static String getSingersOfSongToString(Song song) {
        String singers = "";

        for (Singer singer : song.getSingers()) {
            // This is a substring check: a name already contained in the text, even inside a
            // longer name, is skipped.
            if (!singers.contains(singer.getSingerName())) {
                singers += singer.getSingerName() + " - ";
            }
        }

        // Drop the trailing " - " separator
        if (singers.length() > 0) {
            // 3 is the length of " - ".
            singers = singers.substring(0, singers.length() - 3);
        }

        return singers;
    }
}
