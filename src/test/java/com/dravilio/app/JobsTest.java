/*
 * Drives the app's main user jobs under Robolectric: each test either starts from MainActivity or
 * launches one screen directly with the extras it reads. Each test then checks what the views
 * show, which server paths were requested and what StorageUtil holds afterwards. The static
 * helpers build Album and Song values and read the media id and playback state from an activity's
 * media controller. RulesTest imports these helpers too, so changing their fixed values changes
 * what both classes expect.
 */
package com.dravilio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.dravilio.app.activity.AlbumActivity;
import com.dravilio.app.activity.BaseActivity;
import com.dravilio.app.activity.FavoriteListActivity;
import com.dravilio.app.activity.FullScreenPlayerActivity;
import com.dravilio.app.activity.MainActivity;
import com.dravilio.app.activity.SearchActivity;
import com.dravilio.app.activity.SingerActivity;
import com.dravilio.app.app.AppController;
import com.dravilio.app.domain.Album;
import com.dravilio.app.domain.Singer;
import com.dravilio.app.domain.Song;
import com.dravilio.app.remote.UrlUtils;
import com.dravilio.app.utils.MyStringUtil;
import com.dravilio.app.utils.ResourceHelper;
import com.dravilio.app.utils.SingerUtils;
import com.dravilio.app.utils.StorageUtil;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** One test a job of the app, each from the app's own start or screen. */
public class JobsTest extends AppTestCase {

    /**
     * Launches MainActivity with a plain ACTION_MAIN intent, the same entry the launcher uses.
     */
    static MainActivity main() {
        return launch(MainActivity.class, new Intent(Intent.ACTION_MAIN));
    }

    /**
     * Builds the smallest Album the album screen needs, with plays fixed at 100 and a fixed singer
     * string. The album test expects "100 plays" from that number, and the player test expects
     * this singer string as its second line.
     */
    static Album album(String id, String name) {
        Album album = new Album();
        album.setAlbumID(id);
        album.setAlbumName(name);
        album.setPlays(100);
        album.setSingers("Ngọc Hân Vy - Trương Bửu Lộc");
        return album;
    }

    /**
     * Returns null rather than throwing while no metadata has arrived yet, so it can be polled
     * inside waitFor conditions before playback starts.
     */
    static String mediaId(BaseActivity activity) {
        MediaMetadataCompat metadata = activity.getSupportMediaController().getMetadata();
        return metadata == null ? null : metadata.getDescription().getMediaId();
    }

    /**
     * Uses -1 for "no playback state yet"; -1 is not one of PlaybackStateCompat's STATE_ values,
     * so any comparison with a STATE_ constant stays false until a real state arrives.
     */
    static int state(BaseActivity activity) {
        PlaybackStateCompat state = activity.getSupportMediaController().getPlaybackState();
        return state == null ? -1 : state.getState();
    }

    @Test
    public void startShowsTheSectionsAndReachesSearchAndFavourites() {
        MainActivity main = main();
        // The running Application must be the app's AppController, so the app's own startup code
        // runs in every test.
        assertTrue(RuntimeEnvironment.getApplication() instanceof AppController);
        TabLayout tabs = main.findViewById(R.id.tabs);
        // Six tabs in all; index 5 is the last one, which is checked by its label.
        assertEquals(6, tabs.getTabCount());
        assertEquals("Vọng cổ", tabs.getTabAt(5).getText().toString());

        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        ((SearchView) menu.findItem(R.id.action_search).getActionView()).setQuery("nhớ", true);
        Intent search = nextStarted(main);
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("nhớ", search.getStringExtra(SearchActivity.EXTRA_KEYWORD));
        // The favourites toolbar item opens FavoriteListActivity without any extra.
        menu.performIdentifierAction(R.id.action_favorites, 0);
        assertEquals(FavoriteListActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void homeShowsAlbumsAndSongsOpensAnAlbumAndRefreshes() {
        MainActivity main = main();
        ListView topSongs = main.findViewById(R.id.listViewTopSong);
        RecyclerView newAlbums = main.findViewById(R.id.cardViewNewAlbum);
        // The four home lists load independently, so the test waits until all of them hold 10 rows
        // before it asserts anything.
        waitFor(() -> count(topSongs) == 10 && count(main.findViewById(R.id.listViewNewSong)) == 10
                && count(newAlbums) == 10 && count(main.findViewById(R.id.cardViewTopAlbum)) == 10);
        // Top songs must be ordered by plays, largest first; only the first two rows are compared.
        assertTrue(((Song) topSongs.getAdapter().getItem(0)).getPlays()
                >= ((Song) topSongs.getAdapter().getItem(1)).getPlays());

        tap(newAlbums, 1);
        Intent open = nextStarted(main);
        assertEquals(AlbumActivity.class.getName(), open.getComponent().getClassName());
        // The title on the tapped card must match the album serialised into SELECTED_ALBUM, so the
        // intent carries the tapped album and not a neighbour.
        TextView name = newAlbums.getLayoutManager().findViewByPosition(1).findViewById(R.id.titleTextView);
        assertEquals(name.getText().toString(), ((Album) open.getSerializableExtra("SELECTED_ALBUM")).getAlbumName());

        // Clears the recorded requests so that a count of exactly 1 below can only come from the
        // refresh, not from the first load.
        server.clearRequests();
        pullToRefresh(main.findViewById(R.id.swipeContainer));
        waitFor(() -> requests("/song/getTopSongPublished").size() == 1 && count(topSongs) == 10);
    }

    @Test
    public void albumsShowAPagedGridThatOpensAnAlbumAndRefreshes() {
        MainActivity main = main();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
        RecyclerView grid = main.findViewById(R.id.cardViewAlbum);
        waitFor(() -> count(grid) == 10);
        // Opening the grid asks for the first page once.
        assertEquals(1, requests("/album/getAlbumPaging?papeNumber=1").size());

        tap(grid, 2);
        // Card position 2 is the third album, whose id is al03.
        assertEquals("al03", ((Album) nextStarted(main).getSerializableExtra("SELECTED_ALBUM")).getAlbumID());

        // The grid's parent is its SwipeRefreshLayout. A refresh asks for page 1 a second time,
        // and the grid still holding 10 cards shows that the refresh replaced the rows rather than
        // appending them.
        pullToRefresh((SwipeRefreshLayout) grid.getParent());
        waitFor(() -> requests("/album/getAlbumPaging?papeNumber=1").size() == 2);
        assertEquals(10, count(grid));
    }

    @Test
    public void albumScreenShowsTheAlbumItsSongsAndRelatedAlbums() {
        // The screen receives only the album extra and loads that album's songs and its related
        // albums itself.
        AlbumActivity screen = launch(AlbumActivity.class,
                new Intent().putExtra("SELECTED_ALBUM", album("al01", "Đêm trăng bến cũ")));
        ListView songs = screen.findViewById(R.id.listViewPlayList);
        RecyclerView related = screen.findViewById(R.id.cardViewAlbum);
        waitFor(() -> count(songs) == 3 && count(related) > 0);
        assertEquals("Đêm trăng bến cũ", ((TextView) screen.findViewById(R.id.textView_album_detail_album_name)).getText().toString());
        // The plays count comes from the extra's 100 and is shown with the suffix " plays".
        assertEquals("100 plays", ((TextView) screen.findViewById(R.id.textView_album_detail_total_play)).getText().toString());
        assertEquals("so01", ((Song) songs.getAdapter().getItem(0)).getSongID());
        // Related albums are requested with the album's id and page 1, and only once.
        assertEquals(1, requests("/album/getAlbumRelate?albumID=al01&pageNumber=1").size());
    }

    @Test
    public void singersShowAGridThatOpensASinger() {
        MainActivity main = main();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(2);
        RecyclerView grid = main.findViewById(R.id.cardViewSinger);
        waitFor(() -> count(grid) == 10);
        tap(grid, 0);
        Intent open = nextStarted(main);
        assertEquals(SingerActivity.class.getName(), open.getComponent().getClassName());
        // The first singer card passes its Singer in SELECTED_SINGER.
        assertEquals("Ngọc Hân Vy", ((Singer) open.getSerializableExtra("SELECTED_SINGER")).getSingerName());
    }

    @Test
    public void singerScreenShowsNameAndDescription() {
        Singer singer = new Singer();
        singer.setSingerName("Đào Quế Anh");
        singer.setDescription("Giọng ca cải lương");
        singer.setImageURL("http://media.example/img/sg03.png");
        SingerActivity screen = launch(SingerActivity.class, new Intent().putExtra("SELECTED_SINGER", singer));
        // The name is shown with the prefix "Singer: ", while the description is shown unchanged.
        assertEquals("Singer: Đào Quế Anh", ((TextView) screen.findViewById(R.id.textView_singer_name)).getText().toString());
        assertEquals("Giọng ca cải lương", ((TextView) screen.findViewById(R.id.textView_singer_description)).getText().toString());
    }

    @Test
    public void genreListQueuesAWindowFromTheTappedSong() {
        MainActivity main = main();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(4);
        ListView songs = main.findViewById(R.id.listView_songs);
        waitFor(() -> count(songs) == 10);
        // Selecting row 9, the last of the first page, loads the next page, so the list grows from
        // 10 to 20 rows.
        songs.setSelection(9);
        waitFor(() -> count(songs) == 20);
        assertEquals(1, requests("/song/getSongByGenre?type=1&pageNumber=1").size());
        assertEquals("Cải lương", ((Song) songs.getAdapter().getItem(0)).getGenre());

        // Tapping row 2 of 20 stores a queue of 9 songs that starts with the tapped song, which
        // sits at index 0.
        clickRow(songs, 2);
        StorageUtil storage = new StorageUtil(main);
        assertEquals(9, storage.loadAudio().size());
        assertEquals(0, storage.loadAudioIndex());
        assertEquals(((Song) songs.getAdapter().getItem(2)).getSongID(), storage.loadAudio().get(0).getSongID());
    }

    @Test
    public void searchShowsSongsAlbumsAndSingersAndTakesANewKeyword() {
        SearchActivity search = launch(SearchActivity.class, new Intent().putExtra(SearchActivity.EXTRA_KEYWORD, "Trăng"));
        ListView songs = search.findViewById(R.id.listView_songs);
        RecyclerView albums = search.findViewById(R.id.cardViewAlbum);
        RecyclerView singers = search.findViewById(R.id.cardViewSinger);
        waitFor(() -> count(songs) > 0 && count(albums) == 3 && requests("/singer/searchSinger?key=Trăng").size() == 1);
        assertEquals(0, count(singers));
        View noSinger = ((View) singers.getParent().getParent()).findViewById(R.id.error_message);
        assertEquals(View.VISIBLE, noSinger.getVisibility());

        SearchView field = (SearchView) ((Toolbar) search.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.action_search).getActionView();
        field.setQuery("quế anh", true);
        waitFor(() -> count(singers) == 1 && requests("/song/searchSong?key=quế anh&pageNumber=1").size() == 1
                && requests("/album/searchAlbum?key=quế anh&pageNumber=1").size() == 1);
        assertEquals("quế anh", search.getKeyword());
        assertEquals(View.GONE, noSinger.getVisibility());
    }

    @Test
    public void favouritesListRemoveAndPlay() {
        // Favourites are stored before the launch, so the list shows all three as soon as it
        // starts.
        StorageUtil storage = new StorageUtil(RuntimeEnvironment.getApplication());
        storage.addFavorite(song("so01", "Trăng ngày xuân"));
        storage.addFavorite(song("so02", "Hò trăng"));
        storage.addFavorite(song("so04", "Lý bến cũ"));
        FavoriteListActivity favourites = launch(FavoriteListActivity.class, new Intent());
        ListView list = favourites.findViewById(R.id.listView_songs);
        assertEquals(3, count(list));

        // Builds row 0's view through the adapter and taps its heart. Removal must show the toast
        // and drop the song from both storage and the list.
        list.getAdapter().getView(0, null, list).findViewById(R.id.imgFavorite).performClick();
        assertEquals("Removed from favourites", ShadowToast.getTextOfLatestToast());
        assertEquals(2, storage.getFavoritesList().size());
        assertEquals(2, count(list));

        // After so01 is removed the rows are so02 and so04, so row 1 must play so04.
        clickRow(list, 1);
        waitFor(() -> "so04".equals(mediaId(favourites)) && state(favourites) == PlaybackStateCompat.STATE_PLAYING);
    }

    /**
     * The track URL is built from the id, so each song has its own URL. RulesTest relies on this
     * to make exactly one song fail in the media player.
     */
    static Song song(String id, String name) {
        Song song = new Song();
        song.setSongID(id);
        song.setSongName(name);
        song.setSongURL("http://media.example/track/" + id + ".mp3");
        return song;
    }

    @Test
    public void aTappedSongPlaysIsCountedAndOpensThePlayer() {
        MainActivity main = main();
        ListView topSongs = main.findViewById(R.id.listViewTopSong);
        waitFor(() -> count(topSongs) == 10);
        // The song is read before the tap so the later checks compare against the tapped row.
        Song song = (Song) topSongs.getAdapter().getItem(3);
        clickRow(topSongs, 3);

        StorageUtil storage = new StorageUtil(main);
        // With all ten rows loaded, tapping row 3 queues the whole list and stores index 3.
        assertEquals(10, storage.loadAudio().size());
        assertEquals(3, storage.loadAudioIndex());
        waitFor(() -> main.getSupportMediaController().getMetadata() != null
                && song.getSongID().equals(mediaId(main)) && state(main) == PlaybackStateCompat.STATE_PLAYING);
        assertEquals(song.getSongName(), main.getSupportMediaController().getMetadata().getDescription().getTitle().toString());
        // The play is counted with one playSong request carrying the tapped song's id.
        waitFor(() -> requests("/song/playSong?songID=" + song.getSongID()).size() == 1);
        assertEquals(FullScreenPlayerActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void playerShowsTheSongControlsPlaybackAddsAFavouriteAndShowsTheQueue() {
        // The player is later launched with the intent the album tap started, so it opens on the
        // song that tap queued.
        AlbumActivity album = launch(AlbumActivity.class,
                new Intent().putExtra("SELECTED_ALBUM", album("al01", "Đêm trăng bến cũ")));
        ListView songs = album.findViewById(R.id.listViewPlayList);
        waitFor(() -> count(songs) == 3);
        clickRow(songs, 0);
        waitFor(() -> state(album) == PlaybackStateCompat.STATE_PLAYING);
        Intent open = nextStarted(album);

        FullScreenPlayerActivity player = launch(FullScreenPlayerActivity.class, open);
        MediaControllerCompat controller = player.getSupportMediaController();
        TextView title = player.findViewById(R.id.line1);
        waitFor(() -> "Trăng ngày xuân".equals(title.getText().toString()));
        assertEquals("Ngọc Hân Vy - Trương Bửu Lộc", ((TextView) player.findViewById(R.id.line2)).getText().toString());
        // The player's queue list holds the album's three songs.
        assertEquals(3, count(player.findViewById(R.id.listView_songs_current)));

        // Next moves to so02 and stores index 1; prev then returns to so01.
        player.findViewById(R.id.next).performClick();
        waitFor(() -> "so02".equals(mediaId(player)) && state(player) == PlaybackStateCompat.STATE_PLAYING);
        assertEquals(1, new StorageUtil(player).loadAudioIndex());
        player.findViewById(R.id.prev).performClick();
        waitFor(() -> "so01".equals(mediaId(player)) && state(player) == PlaybackStateCompat.STATE_PLAYING);
        Button playPause = player.findViewById(R.id.play_pause);
        // Pressing play/pause while playing pauses playback and changes the button's label to
        // "Play".
        playPause.performClick();
        waitFor(() -> controller.getPlaybackState().getState() == PlaybackStateCompat.STATE_PAUSED);
        assertEquals("Play", playPause.getText().toString());

        // Add-favourite stores the current song, so01, as the first favourite.
        player.findViewById(R.id.add_favorite).performClick();
        assertEquals("so01", new StorageUtil(player).getFavoritesList().get(0).getSongID());
    }

    @Test
    public void withNoAdFilledTheBannersHide() {
        MainActivity main = main();
        // With no ad filled in tests, both banners must end up GONE.
        waitFor(() -> main.findViewById(R.id.adView).getVisibility() == View.GONE
                && main.findViewById(R.id.adView2).getVisibility() == View.GONE);
    }

    @Test
    public void publicHelpers() {
        // Removes diacritics, folds " - " into a single hyphen and replaces spaces with hyphens,
        // so "Đêm trăng - bến cũ" becomes "Dem-trang-ben-cu".
        assertEquals("Dem-trang-ben-cu", MyStringUtil.convertToURLForm("Đêm trăng - bến cũ"));
        Song song = song("so01", "Trăng ngày xuân");
        Singer singer = new Singer();
        singer.setSingerName("Ngọc Hân Vy");
        song.getSingers().add(singer);
        assertEquals("Ngọc Hân Vy", SingerUtils.getSingersOfSongToString(song));
        // The colorPrimary theme attribute must resolve to the colorPrimary colour resource; 0 is
        // only the fallback.
        assertEquals(RuntimeEnvironment.getApplication().getColor(R.color.colorPrimary),
                ResourceHelper.getThemeColor(RuntimeEnvironment.getApplication(), R.attr.colorPrimary, 0));
        // In tests the parameter map must point DOMAIN_NAME_API at the test domain.
        assertEquals(UrlUtils.DOMAIN_NAME_API_TEST, UrlUtils.loadParametersMap().get(UrlUtils.DOMAIN_NAME_API));
    }
}
