/*
 * Pins the rules that the jobs in JobsTest rest on. These include paging that stops after an empty
 * page until a refresh, the ten-song queue window, one album play per album and the tap counter
 * behind interstitials. Also covered are offline and failing-server behaviour, keyword changes,
 * empty states, the queue's equalizer marks and the JSON and string helpers. Most rules are shown
 * by how many times a server path was requested, read through AppTestCase, with JobsTest's static
 * helpers building the screens and models.
 */
package com.dravilio.app;

import static com.dravilio.app.JobsTest.album;
import static com.dravilio.app.JobsTest.main;
import static com.dravilio.app.JobsTest.mediaId;
import static com.dravilio.app.JobsTest.song;
import static com.dravilio.app.JobsTest.state;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.dravilio.app.activity.AlbumActivity;
import com.dravilio.app.activity.FavoriteListActivity;
import com.dravilio.app.activity.FullScreenPlayerActivity;
import com.dravilio.app.activity.MainActivity;
import com.dravilio.app.activity.SearchActivity;
import com.dravilio.app.domain.Album;
import com.dravilio.app.domain.Singer;
import com.dravilio.app.domain.Song;
import com.dravilio.app.utils.ConverterUtils;
import com.dravilio.app.utils.MyStringUtil;
import com.dravilio.app.utils.SingerUtils;
import com.dravilio.app.utils.StorageUtil;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The rules, branches and error paths that the jobs rest on. */
public class RulesTest extends AppTestCase {
    /**
     * Path prefix for the album grid's pages; the page number is appended, as pagesAsked does.
     */
    private static final String ALBUM_PAGE = "/album/getAlbumPaging?papeNumber=";

    @Test
    public void gridLoadMoreAsksPageTwoThenThreeAndStopsAfterAnEmptyPageUntilRefresh() {
        MainActivity main = main();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
        RecyclerView grid = main.findViewById(R.id.cardViewAlbum);
        // The grid grows 10, 20, 25: pages of 10, 10 and then 5 rows, after which scrolling to row
        // 24 asks for page 4.
        waitFor(() -> count(grid) == 10);
        grid.scrollToPosition(9);
        waitFor(() -> count(grid) == 20);
        grid.scrollToPosition(19);
        waitFor(() -> count(grid) == 25);
        grid.scrollToPosition(24);
        waitFor(() -> requests(ALBUM_PAGE + "4").size() == 1);
        // Scrolling away and back to the end after the empty page 4 must ask for nothing more, so
        // pages 1 to 4 are each asked once and page 5 never.
        grid.scrollToPosition(0);
        settle();
        grid.scrollToPosition(24);
        settle();
        assertEquals(Arrays.asList(1, 1, 1, 1, 0), pagesAsked(ALBUM_PAGE, 5));

        // A refresh resets paging: page 1 is asked again, and scrolling to row 9 asks for page 2 a
        // second time. settle then confirms that no third page-2 request follows.
        pullToRefresh((SwipeRefreshLayout) grid.getParent());
        waitFor(() -> requests(ALBUM_PAGE + "1").size() == 2);
        grid.scrollToPosition(9);
        waitFor(() -> requests(ALBUM_PAGE + "2").size() == 2);
        settle();
        assertEquals(2, requests(ALBUM_PAGE + "2").size());
    }

    @Test
    public void listLoadMoreAsksPageTwoThenThreeAndStopsAfterAnEmptyPageUntilRefresh() {
        // Genre 2 goes through the same 10, 20, 25 growth and empty page 4 as the album grid.
        ListView songs = genreList(main(), 2);
        assertEquals(Arrays.asList(1, 1, 1, 1, 0), pagesAsked("/song/getSongByGenre?type=2&pageNumber=", 5));
        songs.setSelection(0);
        settle();
        songs.setSelection(24);
        settle();
        // Returning to the end after the empty page still leaves page 4 asked only once.
        assertEquals(1, requests("type=2&pageNumber=4").size());

        pullToRefresh((SwipeRefreshLayout) songs.getParent());
        waitFor(() -> requests("type=2&pageNumber=1").size() == 2);
        songs.setSelection(9);
        waitFor(() -> requests("type=2&pageNumber=2").size() == 2);
        settle();
        assertEquals(2, requests("type=2&pageNumber=2").size());
    }

    /** Scrolls a genre list to its end: pages 1 to 3, then the empty page 4. */
    private ListView genreList(MainActivity main, int genre) {
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(3 + genre);
        // Pager item 3 + genre is that genre's list; genre 0 is item 3.
        ListView songs = main.findViewById(R.id.listView_songs);
        waitFor(() -> count(songs) == 10);
        songs.setSelection(9);
        waitFor(() -> count(songs) == 20);
        songs.setSelection(19);
        waitFor(() -> count(songs) == 25);
        songs.setSelection(24);
        // Page 4 is asked once the 25 rows are shown; the helper returns without waiting for rows
        // from it.
        waitFor(() -> requests("type=" + genre + "&pageNumber=4").size() == 1);
        return songs;
    }

    /**
     * Collects the request count for each page from 1 up to pages. For example, pages 5 after
     * paging stopped at the empty page 4 gives [1, 1, 1, 1, 0].
     */
    private List<Integer> pagesAsked(String url, int pages) {
        Integer[] asked = new Integer[pages];
        for (int page = 1; page <= pages; page++) {
            asked[page - 1] = requests(url + page).size();
        }
        return Arrays.asList(asked);
    }

    @Test
    public void aTapNearTheEndQueuesTheLastTenSongsAtTheTappedOne() {
        ListView genre = genreList(main(), 0);
        // Tapping row 23 of 25 queues rows 15 to 24, the list's last ten, with the tapped song at
        // index 8.
        clickRow(genre, 23);
        assertQueue((Song) genre.getAdapter().getItem(23), (Song) genre.getAdapter().getItem(15));

        SearchActivity search = launch(SearchActivity.class, new Intent().putExtra(SearchActivity.EXTRA_KEYWORD, "nhớ"));
        ListView found = search.findViewById(R.id.listView_songs);
        waitFor(() -> count(found) == 10);
        // Search results grow from 10 to 16 rows. Tapping row 14 then queues rows 6 to 15, again
        // with the tapped song at index 8, and counts its play.
        found.setSelection(9);
        waitFor(() -> count(found) == 16);
        clickRow(found, 14);
        assertQueue((Song) found.getAdapter().getItem(14), (Song) found.getAdapter().getItem(6));
        waitFor(() -> requests("/song/playSong?songID=" + ((Song) found.getAdapter().getItem(14)).getSongID()).size() == 1);
    }

    @Test
    public void aNewKeywordPagesAgainAfterEndedResultsAlsoOnARebuiltSearchScreen() {
        // Built through an ActivityController so the same screen can be recreated later in the
        // test.
        ActivityController<SearchActivity> screen = Robolectric.buildActivity(SearchActivity.class,
                new Intent().putExtra(SearchActivity.EXTRA_KEYWORD, "Trăng")).setup();
        ListView ended = screen.get().findViewById(R.id.listView_songs);
        // "Trăng" returns only 9 songs. Selecting the last row still asks page 2 of both songs and
        // albums, and those results end there.
        waitFor(() -> count(ended) == 9);
        ended.setSelection(8);
        waitFor(() -> requests("/song/searchSong?key=Trăng&pageNumber=2").size() == 1
                && requests("/album/searchAlbum?key=Trăng&pageNumber=2").size() == 1);
        // A new keyword restarts paging even though the previous keyword's results had ended: page
        // 2 for "a" is asked for both songs and albums.
        ListView songs = newKeyword(screen.get(), "a");
        RecyclerView albums = screen.get().findViewById(R.id.cardViewAlbum);
        waitFor(() -> count(songs) == 10 && count(albums) == 10);
        songs.setSelection(9);
        albums.scrollToPosition(9);
        waitFor(() -> requests("/song/searchSong?key=a&pageNumber=2").size() == 1
                && requests("/album/searchAlbum?key=a&pageNumber=2").size() == 1);

        // After recreate the new screen instance has its own field, and a keyword typed into it
        // must still load results.
        screen.recreate();
        ListView rebuilt = newKeyword(screen.get(), "quê");
        waitFor(() -> count(rebuilt) > 0);
    }

    /** Types the keyword into the search screen's own field. */
    private static ListView newKeyword(SearchActivity search, String keyword) {
        ((SearchView) ((Toolbar) search.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search)
                .getActionView()).setQuery(keyword, true);
        return search.findViewById(R.id.listView_songs);
    }

    /**
     * Checks the stored queue: 10 songs starting with first, the index at 8, and the tapped song
     * at that index.
     */
    private static void assertQueue(Song tapped, Song first) {
        StorageUtil storage = new StorageUtil(RuntimeEnvironment.getApplication());
        List<Song> queue = storage.loadAudio();
        assertEquals(10, queue.size());
        assertEquals(first.getSongID(), queue.get(0).getSongID());
        assertEquals(8, storage.loadAudioIndex());
        assertEquals(tapped.getSongID(), queue.get(8).getSongID());
    }

    @Test
    public void theAlbumPlayIsCountedOncePerAlbum() {
        ListView songs = albumSongs(launch(AlbumActivity.class,
                new Intent().putExtra("SELECTED_ALBUM", album("al01", "Đêm trăng bến cũ"))));
        // Two taps in the same album send two playSong requests. settle then confirms that each
        // album got exactly one playAlbum request, including the second album's single tap.
        clickRow(songs, 0);
        clickRow(songs, 1);
        waitFor(() -> requests("/song/playSong?").size() == 2);
        ListView other = albumSongs(launch(AlbumActivity.class,
                new Intent().putExtra("SELECTED_ALBUM", album("al02", "Tiếng đờn quê hương"))));
        clickRow(other, 0);
        waitFor(() -> requests("/song/playSong?").size() == 3);
        settle();
        assertEquals(1, requests("/album/playAlbum?albumID=al01").size());
        assertEquals(1, requests("/album/playAlbum?albumID=al02").size());
    }

    private static ListView albumSongs(AlbumActivity screen) {
        ListView songs = screen.findViewById(R.id.listViewPlayList);
        waitFor(() -> count(songs) == 3);
        return songs;
    }

    @Test
    public void everyThirdTapTriesAnInterstitialAndWithNoneLoadedOpensThePlayer() {
        MainActivity main = main();
        ListView newSongs = main.findViewById(R.id.listViewNewSong);
        waitFor(() -> count(newSongs) == 10);
        StorageUtil storage = new StorageUtil(main);
        int[] counts = new int[3];
        // Taps rows 0 to 2. With no interstitial loaded, each tap still opens the player, and the
        // stored tap count after the taps reads 1, 2, 2.
        for (int tap = 0; tap < 3; tap++) {
            clickRow(newSongs, tap);
            assertEquals(FullScreenPlayerActivity.class.getName(), nextStarted(main).getComponent().getClassName());
            counts[tap] = storage.loadNumberClickSong();
        }
        assertEquals("[1, 2, 2]", Arrays.toString(counts));
    }

    @Test
    public void offlineTheScreensSendNoRequestAndHomeHidesItsHeadings() {
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the app sees being offline.
        shadowOf(network).setActiveNetworkInfo(null);
        MainActivity main = main();
        // Offline, the home screen hides all four section headings.
        for (int heading : new int[] {R.id.txtNewAlbum, R.id.txtTopAlbum, R.id.txtNewSong, R.id.txtTopSong}) {
            assertEquals(View.GONE, main.findViewById(heading).getVisibility());
        }
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(3);
        launch(AlbumActivity.class, new Intent().putExtra("SELECTED_ALBUM", album("al01", "Đêm trăng bến cũ")));
        settle();
        // Opening the genre page and an album screen offline records no request matching "/rest/".
        assertEquals("[]", requests("/rest/").toString());
    }

    @Test
    public void aFailedLoadEndsItsProgressAndRefreshAndTheSearchSaysSo() throws IOException {
        // The server is down before launch, so every first load fails.
        serverDown();
        MainActivity main = main();
        // Each home section's progress bar must be hidden after its load fails.
        for (int progress : new int[] {R.id.progressBar_home_album_new, R.id.progressBar_home_album_top,
                R.id.progressBar_home_song_new, R.id.progressBar_home_song_top}) {
            waitFor(() -> main.findViewById(progress).getVisibility() == View.GONE);
        }
        // Each row gives a pager item, that page's list and its progress bar.
        int[][] pages = {{1, R.id.cardViewAlbum, R.id.progressBar_list_album},
                {2, R.id.cardViewSinger, R.id.progressBar_list_singer}, {3, R.id.listView_songs, R.id.progressBar_list_song}};
        for (int[] page : pages) {
            ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(page[0]);
            refreshFails(main.findViewById(page[1]), page[2]);
        }

        SearchActivity search = launch(SearchActivity.class, new Intent().putExtra(SearchActivity.EXTRA_KEYWORD, "nhớ"));
        View songs = search.findViewById(R.id.listView_songs);
        View albums = search.findViewById(R.id.cardViewAlbum);
        View singers = search.findViewById(R.id.cardViewSinger);
        // When loading fails, the search screen shows the no-result message for songs, albums and
        // singers.
        for (View list : new View[] {songs, albums, singers}) {
            waitFor(() -> noResult(list).getVisibility() == View.VISIBLE);
        }
        refreshFails(songs, R.id.progressBar_list_song);
        refreshFails(albums, R.id.progressBar_list_album);
        refreshFails(singers, R.id.progressBar_list_singer);
    }

    /** Waits for the list's load to fail and end its progress bar, then a refresh to fail and end its spinner. */
    private static void refreshFails(View list, int progress) {
        // The progress bar sits in the list's grandparent and the swipe layout is its parent. A
        // failed refresh must still stop the spinner.
        View frame = (View) list.getParent().getParent();
        waitFor(() -> frame.findViewById(progress).getVisibility() == View.GONE);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) list.getParent();
        pullToRefresh(swipe);
        waitFor(() -> !swipe.isRefreshing());
    }

    /**
     * The no-result message sits in the list's grandparent, the same frame refreshFails uses.
     */
    private static View noResult(View list) {
        return ((View) list.getParent().getParent()).findViewById(R.id.error_message);
    }

    @Test
    public void offlineARefreshEndsAtOnceAndKeepsWhatIsShown() {
        MainActivity main = main();
        ViewPager pager = main.findViewById(R.id.pager);
        int[][] pages = {{1, R.id.cardViewAlbum}, {2, R.id.cardViewSinger}, {3, R.id.listView_songs}};
        // Everything is loaded while online first, so there are rows for an offline refresh to
        // keep.
        waitFor(() -> count(main.findViewById(R.id.listViewTopSong)) == 10);
        for (int[] page : pages) {
            pager.setCurrentItem(page[0]);
            waitFor(() -> count(main.findViewById(page[1])) == 10);
        }
        SearchActivity search = launch(SearchActivity.class, new Intent().putExtra(SearchActivity.EXTRA_KEYWORD, "Trăng"));
        waitFor(() -> count(search.findViewById(R.id.listView_songs)) > 0 && count(search.findViewById(R.id.cardViewAlbum)) == 3
                && noResult(search.findViewById(R.id.cardViewSinger)).getVisibility() == View.VISIBLE);
        AlbumActivity album = launch(AlbumActivity.class, new Intent().putExtra("SELECTED_ALBUM", album("al01", "Đêm trăng bến cũ")));
        waitFor(() -> count(album.findViewById(R.id.cardViewAlbum)) > 0);
        // Going offline only after loading makes each refresh below meet the offline path with
        // rows already shown.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        pager.setCurrentItem(0);
        ListView top = main.findViewById(R.id.listViewTopSong);
        // The home SwipeRefreshLayout is three levels above the top-songs list.
        SwipeRefreshLayout home = (SwipeRefreshLayout) top.getParent().getParent().getParent();
        pullToRefresh(home);
        // Offline, the spinner must already be stopped right after the pull, and the 10 rows stay.
        assertFalse(home.isRefreshing());
        assertEquals(10, count(top));
        for (int[] page : pages) {
            pager.setCurrentItem(page[0]);
            refreshOffline(main.findViewById(page[1]));
        }
        for (int list : new int[] {R.id.listView_songs, R.id.cardViewAlbum, R.id.cardViewSinger}) {
            refreshOffline(search.findViewById(list));
        }
        refreshOffline(album.findViewById(R.id.cardViewAlbum));
    }

    /**
     * Checks the state immediately, with no waiting, so an offline refresh must end at once and
     * leave the row count unchanged.
     */
    private static void refreshOffline(View list) {
        int shown = count(list);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) list.getParent();
        pullToRefresh(swipe);
        assertFalse(swipe.isRefreshing());
        assertEquals(shown, count(list));
    }

    @Test
    public void aSongTappedBeforeTheMusicServiceConnectsStillOpensThePlayer() {
        MainActivity main = main();
        ListView top = main.findViewById(R.id.listViewTopSong);
        waitFor(() -> count(top) == 10);
        tapWithNoController(main, top);
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(3);
        ListView genre = main.findViewById(R.id.listView_songs);
        waitFor(() -> count(genre) == 10);
        tapWithNoController(main, genre);

        SearchActivity search = launch(SearchActivity.class, new Intent().putExtra(SearchActivity.EXTRA_KEYWORD, "nhớ"));
        ListView found = search.findViewById(R.id.listView_songs);
        waitFor(() -> count(found) > 0);
        tapWithNoController(search, found);
        AlbumActivity album = launch(AlbumActivity.class, new Intent().putExtra("SELECTED_ALBUM", album("al01", "Đêm trăng bến cũ")));
        tapWithNoController(album, albumSongs(album));
    }

    /** Taps the first row while the activity has no media controller yet: the player still opens. */
    private static void tapWithNoController(Activity activity, ListView list) {
        // Removes the activity's media controller so the tap runs with none; the player must open
        // anyway.
        MediaControllerCompat.setMediaController(activity, null);
        clickRow(list, 0);
        assertEquals(FullScreenPlayerActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void aKeywordWithAnAmpersandIsSearchedWhole() {
        // With "Quế & Anh", songs and singers both end with zero rows and their no-result message
        // shown.
        SearchActivity search = launch(SearchActivity.class, new Intent().putExtra(SearchActivity.EXTRA_KEYWORD, "Quế & Anh"));
        for (int id : new int[] {R.id.listView_songs, R.id.cardViewSinger}) {
            View list = search.findViewById(id);
            waitFor(() -> noResult(list).getVisibility() == View.VISIBLE);
            assertEquals(0, count(list));
        }
    }

    @Test
    public void anUnknownAlbumShowsNoSongsAndTheNotFoundText() {
        // An unknown id sends one getAlbum request, shows the not-found text and leaves the song
        // list empty.
        AlbumActivity screen = launch(AlbumActivity.class, new Intent().putExtra("SELECTED_ALBUM", album("al99", "?")));
        waitFor(() -> screen.findViewById(R.id.txtNotFound).getVisibility() == View.VISIBLE);
        assertEquals(1, requests("/album/getAlbum?id=al99").size());
        assertEquals(0, count(screen.findViewById(R.id.listViewPlayList)));
    }

    @Test
    public void favouritesShowTheEmptyTextWhenNoneIsLeft() {
        // With no favourites stored, the empty text shows at launch.
        FavoriteListActivity favourites = launch(FavoriteListActivity.class, new Intent());
        View empty = favourites.findViewById(R.id.txt_no_songs);
        ListView list = favourites.findViewById(R.id.listView_songs);
        SwipeRefreshLayout swipe = favourites.findViewById(R.id.swipeContainer);
        assertEquals(View.VISIBLE, empty.getVisibility());

        // A refresh rereads storage. Adding one song and pulling hides the empty text; removing it
        // with the heart and pulling again shows the empty text with no rows.
        new StorageUtil(favourites).addFavorite(song("so05", "Dạ cổ"));
        pullToRefresh(swipe);
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(1, count(list));
        list.getAdapter().getView(0, null, list).findViewById(R.id.imgFavorite).performClick();
        pullToRefresh(swipe);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(0, count(list));
    }

    @Test
    public void theQueueMarksThePlayingRowPausedAndFailedSongs() throws Exception {
        Song broken = song("so03", "Không phát được");
        // Robolectric's ShadowMediaPlayer throws this IOException when the broken song's URL is
        // set, so that song fails to play.
        ShadowMediaPlayer.addException(DataSource.toDataSource(broken.getSongURL()), new IOException("no track"));
        StorageUtil storage = new StorageUtil(RuntimeEnvironment.getApplication());
        storage.storeAudio(Arrays.asList(song("so01", "Trăng ngày xuân"), song("so02", "Hò trăng"), broken));
        // The queue and index are stored before the player is launched with an empty intent, so
        // the player reads its queue from storage.
        storage.storeAudioIndex(0);
        FullScreenPlayerActivity player = launch(FullScreenPlayerActivity.class, new Intent());
        ListView queue = player.findViewById(R.id.listView_songs_current);
        assertEquals(3, count(queue));

        clickRow(queue, 1);
        waitFor(() -> "so02".equals(mediaId(player)) && state(player) == PlaybackStateCompat.STATE_PLAYING);
        // The playing row shows an animated equalizer, and other rows hide theirs.
        ImageView playing = equalizer(queue, 1);
        assertEquals(View.VISIBLE, playing.getVisibility());
        assertTrue(playing.getDrawable() instanceof AnimationDrawable);
        assertEquals(View.GONE, equalizer(queue, 0).getVisibility());

        // When paused, the row keeps a visible equalizer with a still, non-animated drawable.
        player.findViewById(R.id.play_pause).performClick();
        waitFor(() -> state(player) == PlaybackStateCompat.STATE_PAUSED);
        ImageView paused = equalizer(queue, 1);
        assertEquals(View.VISIBLE, paused.getVisibility());
        assertNotNull(paused.getDrawable());
        assertTrue(!(paused.getDrawable() instanceof AnimationDrawable));

        // The failing song reaches STATE_ERROR, and its row shows no equalizer.
        clickRow(queue, 2);
        waitFor(() -> "so03".equals(mediaId(player)) && state(player) == PlaybackStateCompat.STATE_ERROR);
        assertEquals(View.GONE, equalizer(queue, 2).getVisibility());
    }

    /**
     * Builds a fresh row view through the adapter so it reflects the current playback state.
     */
    private static ImageView equalizer(ListView list, int position) {
        return list.getAdapter().getView(position, null, list).findViewById(R.id.play_eq);
    }

    @Test
    public void converterReadsSecondsAsWholeMillisecondsAndSkipsABadSong() throws Exception {
        // The JSON uses unquoted keys and single quotes, which org.json's JSONObject parser
        // accepts.
        String singer = "{singerID:'sg01',singerName:'Ngọc Hân Vy',description:'',imageURI:'http://media.example/img/sg01.png'}";
        String good = "{songID:'so01',songName:'Trăng ngày xuân',description:'',dateCreate:'2024-01-01',genre:'Tài tử',"
                + "plays:5,trackURI:'http://media.example/track/so01.mp3',duration:215.9,thumbURL:'',singers:[" + singer
                + "],authors:[{authorID:'au01',authorName:'Lục',description:'',imageURI:''}]}";
        // The album lists two songs but the second has only a songID, so buildAlbum keeps just the
        // first.
        Album album = ConverterUtils.buildAlbum(new JSONObject("{albumID:'al01',albumName:'Đêm trăng bến cũ',plays:7,"
                + "imageURI:'http://media.example/img/al01.png',singers:'Ngọc Hân Vy',songs:[" + good + ",{songID:'so02'}]}"));
        assertEquals(1, album.getSongs().size());
        Song song = album.getSongs().get(0);
        // A duration of 215.9 seconds becomes 215000 ms: the whole seconds times 1000, with the
        // fraction dropped.
        assertEquals(215000L, song.getDuration());
        // trackURI is read into the song URL, and the singer's imageURI into its image URL.
        assertEquals("http://media.example/track/so01.mp3", song.getSongURL());
        assertEquals("http://media.example/img/sg01.png", song.getSingers().get(0).getImageURL());
        assertEquals("Lục", song.getAuthors().get(0).getAuthorName());
        assertEquals("Ngọc Hân Vy", SingerUtils.getSingersOfAlbumToString(album, 3));
    }

    @Test
    public void stringAndSingerRules() {
        // Removes tones and maps đ/Đ to d/D while keeping case and spaces.
        assertEquals("Dan don Dong Thap", MyStringUtil.convertStringToUnsign("Đàn đờn Đồng Tháp"));
        // Adds the "bspn-" prefix in front of the URL form of the title.
        assertEquals("bspn-Vong-co-Bac-Lieu", MyStringUtil.convertToURLFormWithPrefix("Vọng cổ - Bạc Liêu"));
        // Removes diacritics and capitalises only the first letter.
        assertEquals("Dem trang", MyStringUtil.convertUnsignAndCapital("đêm trăng"));

        Song song = new Song();
        // A song with no singers gives an empty string.
        assertEquals("", SingerUtils.getSingersOfSongToString(song));
        for (String name : new String[] {"Lan Anh", "Lan", "Minh", "Minh"}) {
            Singer singer = new Singer();
            singer.setSingerName(name);
            song.getSingers().add(singer);
        }
        // Duplicate names appear once, "Lan" is kept even though "Lan Anh" starts with it, and
        // names are joined with " - ".
        assertEquals("Lan Anh - Lan - Minh", SingerUtils.getSingersOfSongToString(song));
    }
}
