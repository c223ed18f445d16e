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
            // A name already in the text is skipped; it is matched whole, between the " - "
            // separators, so a name inside a longer one still counts.
            if (!(" - " + singers).contains(" - " + singer.getSingerName() + " - ")) {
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
