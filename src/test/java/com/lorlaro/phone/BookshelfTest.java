/*
 * Drives the app's bookshelf, downloads, reader, likes and device binding against the local
 * StoryServer, with each test starting the app through start() and then checking both the screen
 * and the server's own records. The helpers fall into two kinds. Some act as a user would: tap,
 * openMenuItem, scroll, login, download and openBook. Others talk to the server directly through
 * api(), or read its fields by reflection: userId, buy, like, book, mine, serverCount, catalogue
 * and moreBooks. The user field is filled lazily by userId(), so every helper in one test works
 * with one account, and JUnit's fresh instance per test gives each test its own. Server-side setup
 * such as moreBooks, buy, like or catalogue edits is made before the app asks for that data,
 * because the app only sees it on a later request.
 */
package com.lorlaro.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.commons.io.IOUtils;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import server.Catalogue;
import tv.danmaku.ijk.media.widget.OTTMediaPlayer;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lorlaro.common.Constants;
import com.lorlaro.common.MD5;
import com.lorlaro.common.Utils;
import com.lorlaro.phone.activity.MainActivity;
import com.lorlaro.phone.activity.book.BookDialogActivity;
import com.lorlaro.phone.activity.login.LoginDialogActivity;
import com.lorlaro.phone.activity.read.ReadPageActivity;
import com.lorlaro.phone.dialog.NetworkTipsDialog;
import com.lorlaro.model.book.BooksContentDetail;
import com.lorlaro.phone.fragment.BookFragment;
import com.lorlaro.phone.fragment.BookRightActivity;
import com.lorlaro.phone.dialog.AlertDialogActivity;
import com.lorlaro.phone.activity.userCenter.UserLikeBookActivity;
import com.lorlaro.phone.fragment.MyBookRightActivity;
import com.lorlaro.views.FlipViewPager;
import com.lorlaro.views.ScaleView;

/**
 * Issue 5/8: the bookshelf, book downloads and reading (jobs 10-21, 64), run from the app's start.
 * The catalogue (stubs/server/catalogue.json) lists 1001 (free), 1002 (free), 1003 (paid) ... 1008.
 */
public class BookshelfTest extends AppTestBase {

    @Before
    public void cleanBooks() throws Exception {
        // Removes everything the app wrote under its storage root in an earlier test, so no test
        // starts with downloaded books or partial files left by another.
        Utils.deleteFile(new File(Constants.ROOT));
        // Each test starts on Wi-Fi, so a download begins without the mobile-network prompt;
        // mobile() and offline() replace this network state within a test.
        wifi();
    }

    // ---- 10. recommended books, cached for offline ----

    @Test
    public void recommendedBooksShowAndComeFromTheCacheOffline() throws Exception {
        // start() has already waited for these eight books, so the count is read with no polling.
        MainActivity main = start();
        assertEquals(8, grid(main).getAdapter().getCount());
        // Switching to a category first means the later pick of entry 0 is a real change of list,
        // not a tap on the list already shown.
        openMenuItem(main, 1); // 童话故事: 1001, 1002, 1003
        // The category list comes from a background request, so the count is polled rather than
        // read at once.
        waitUntil(() -> grid(main).getAdapter().getCount() == 3);

        // With no active network the app cannot reach the server, so the eight books counted below
        // can only come from what it stored earlier.
        offline();
        openMenuItem(main, 0); // 推荐, read from the cache
        // The count is read right after openMenuItem's short pass, without waiting on any server
        // answer.
        assertEquals(8, grid(main).getAdapter().getCount());
    }

    @Test
    public void closingTheAppBeforeTheShelfAnswersDoesNotCrash() throws Exception {
        ActivityController<MainActivity> c;
        // Holding the server's monitor blocks any request the server serves under that lock, so
        // the activity is torn down while its first shelf request is still open.
        synchronized (server) { // the stand-in answers under its lock: the shelf's first list waits
            c = Robolectric.buildActivity(MainActivity.class).setup();
            // Half a second of looper time lets onCreate's request get under way before the
            // teardown.
            pass(500);
            c.pause().stop().destroy();
        }
        // Once the lock is released, the blocked request finishes into a destroyed activity;
        // waitUntil idles the main looper as it polls, so a failure in the task's main-thread
        // callback would surface here.
        waitUntil(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
    }

    @Test
    public void loginAfterPagingReloadsTheShelfWithoutRepeats() throws Exception {
        MainActivity main = start();
        // 37 extra books in sub-category 41, added to the catalogue's eight, make the 45 the test
        // counts.
        moreBooks("41", 37); // 45 books
        openMenuItem(main, 0);
        // The shelf loads in pages of 20, so the first request brings 20 of the 45.
        waitUntil(() -> grid(main).getAdapter().getCount() == 20);
        // Bringing position 5 to the top row is enough to make the shelf ask for its second page,
        // giving 40.
        scroll(main, 5);
        waitUntil(() -> grid(main).getAdapter().getCount() == 40);
        // Logging in replaces the shelf's list with a fresh first page for the user, so the paging
        // below starts again.
        login(main);
        scroll(main, 5);
        waitUntil(() -> grid(main).getAdapter().getCount() >= 40);
        // Scrolling to row position 25 asks for the last page, which holds the remaining 5: 20 +
        // 20 + 5 = 45.
        scroll(main, 25);
        waitUntil(() -> grid(main).getAdapter().getCount() >= 45);
        // A set of ids as large as the list proves no book fetched before the login shows up twice
        // after the reload.
        Set<String> ids = new HashSet<String>();
        for (BooksContentDetail b : shelf(main)) {
            ids.add(b.getBookId());
        }
        assertEquals(45, shelf(main).size());
        assertEquals(45, ids.size());
    }

    // ---- 11. categories and sub-categories ----

    @Test
    public void categoryShowsItsBooksAndSubCategoriesNarrowIt() throws Exception {
        MainActivity main = start();
        // Entry 3 of the category menu, per openMenuItem's list.
        openMenuItem(main, 3); // 科普百科: 1006, 1007, 1008
        waitUntil(() -> grid(main).getAdapter().getCount() == 3);
        assertTrue(screenText(main.getWindow().getDecorView()).contains("科普百科"));

        // The sub-category button is checked as visible before it is tapped, because in a category
        // it must be shown.
        View right = main.findViewById(R.id.book_fragment_right_btn);
        assertEquals(View.VISIBLE, right.getVisibility());
        click(right);
        // next() skips any other screens main started and builds the picker from the Intent main
        // sent.
        BookRightActivity pick = next(main, BookRightActivity.class);
        String names = screenText(pick.getWindow().getDecorView());
        assertTrue(names, names.contains("全部") && names.contains("自然科学") && names.contains("动物世界"));
        // The picker's cells are tagged with their index; this test and the next use tag 1 and tag
        // 2.
        click(findByTag(pick.getWindow().getDecorView(), 2)); // 动物世界: 1007
        // Hands the picker's result to main, which reloads the grid for the chosen sub-category.
        finishInto(pick, main, BookRightActivity.mBookRightResult);
        waitUntil(() -> grid(main).getAdapter().getCount() == 1);
    }

    @Test
    public void subCategoryLoadsItsOwnNextPage() throws Exception {
        MainActivity main = start();
        // The catalogue's own books 1006 and 1007 are in 61 per the comment, so 25 added gives 27
        // there and 28 in the category.
        moreBooks("61", 25); // 自然科学: 27 books, 科普百科: 28
        openMenuItem(main, 3);
        waitUntil(() -> grid(main).getAdapter().getCount() == 20);
        // The first page of the sub-category is also 20 books, so a changed count cannot show the
        // reload; the adapter's identity is compared instead.
        Object before = grid(main).getAdapter();
        click(main.findViewById(R.id.book_fragment_right_btn));
        BookRightActivity pick = next(main, BookRightActivity.class);
        click(findByTag(pick.getWindow().getDecorView(), 1)); // 自然科学
        finishInto(pick, main, BookRightActivity.mBookRightResult);
        // Waits for the adapter object itself to change, which shows the sub-category's own list
        // has replaced the category's.
        waitUntil(() -> grid(main).getAdapter() != before);
        scroll(main, 5);
        // The second page of the sub-category brings the last 7: 20 + 7 = 27.
        waitUntil(() -> grid(main).getAdapter().getCount() > 20);
        assertEquals(27, shelf(main).size());
        for (BooksContentDetail b : shelf(main)) {
            // The book id is the assertion message, so a failure names the book that came from
            // outside sub-category 61.
            assertEquals(b.getBookId(), "61", b.getCateId());
        }
    }

    // ---- 12. ranking with its badges ----

    @Test
    public void rankingShowsBadgesOneToTen() throws Exception {
        MainActivity main = start();
        openMenuItem(main, 4); // 排行榜, by hot: 1007 (150) first
        // Both the label's visibility and its drawable are polled, since the ranking list and its
        // badges arrive after the menu pick.
        waitUntil(() -> label(tile(main, 0)).getVisibility() == View.VISIBLE
                && resId(label(tile(main, 0))) == R.drawable.ranking_1);
        // With eight books in the catalogue, the eighth tile holds the last badge this test can
        // check.
        assertEquals(R.drawable.ranking_8, resId(label(tile(main, 7))));
    }

    // ---- 13. new-book badges ----

    @Test
    public void newBookBadgesShowAndClearWhenTheCategoryIsOpened() throws Exception {
        MainActivity main = start();
        // Tapping the title opens the category popup whose cells carry the new-book badges.
        click(main.findViewById(R.id.title_con));
        // Five entries: 推荐, three categories and 排行榜.
        waitUntil(() -> menuGrid(main).getChildCount() == 5);
        assertEquals("1", badge(main, 1).getText().toString()); // 月亮的味道, 2 days old
        assertEquals(View.GONE, badge(main, 2).getVisibility()); // nothing newer than 7 days
        assertEquals("2", badge(main, 3).getText().toString());

        // Opening category 3 is what the test expects to mark its new books as seen.
        click(menuGrid(main).getChildAt(3).findViewById(R.id.book_pop_menu_item_img));
        click(main.findViewById(R.id.title_con));
        // The popup is reopened and given time to redraw its badges before they are read again.
        pass(500);
        assertEquals(View.GONE, badge(main, 3).getVisibility());
        // Only the opened category's badge clears; category 1 still shows its own.
        assertEquals(View.VISIBLE, badge(main, 1).getVisibility());
    }

    // ---- 64. downloads ----

    @Test
    public void freeBookDownloadsWithProgressIsRenamedAndReported() throws Exception {
        MainActivity main = start();
        login(main);
        // A finished download is named book plus the book id plus .zip in the app's book folder.
        final File book = new File(Constants.BOOK_PATH, "book1001.zip");
        // Tile 0 is 1001, a free book, so a logged-in tap starts its download.
        ScaleView tile = tile(main, 0);
        tap(tile);
        waitUntil(() -> book.exists());
        assertTrue(book.length() > 0);
        // the bar ran to the tile's full width and the tile shows the finished mark
        assertEquals(tile.getMeasuredWidth(), tile.findViewById(R.id.progress).getLayoutParams().width);
        // download_finish must be visible and drawn from download_succeed, which together mark a
        // completed download on the tile.
        ImageView done = (ImageView) tile.findViewById(R.id.download_finish);
        assertTrue(done.getVisibility() == View.VISIBLE && resId(done) == R.drawable.download_succeed);
        String url = server.getBaseUrl() + "/books/book1001.zip";
        // While running, a download is stored under the MD5 of its URL with the .lorlaro suffix;
        // that file being gone shows it was renamed to the book name.
        assertFalse(new File(Constants.BOOK_PATH, MD5.md5(url) + ".lorlaro").exists());
        // The server counts downloads per book; exactly 1 shows the app reported this download
        // once.
        waitUntil(() -> Integer.valueOf(1).equals(serverCount("downloads", "1001")));
        assertNotNull(mine("1001")); // the downloaded free book joins My books
        boolean told = false;
        // Scans every broadcast the app sent for the finished action whose book_path extra names
        // this exact file.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            told |= "action.book.download.finished".equals(i.getAction())
                    && book.getAbsolutePath().equals(i.getStringExtra("book_path"));
        }
        assertTrue(told);
    }

    @Test
    public void pausedDownloadResumesFromWhereItStopped() throws Exception {
        // The zip is fetched straight from the server, outside the app, to have the full bytes to
        // compare against.
        String url = server.getBaseUrl() + "/books/book1001.zip";
        byte[] zip;
        try (InputStream in = new URL(url).openStream()) {
            zip = IOUtils.toByteArray(in);
        }
        // Same partial-file name the app uses: MD5 of the URL plus .lorlaro.
        File part = new File(Constants.BOOK_PATH, MD5.md5(url) + ".lorlaro");
        part.getParentFile().mkdirs();
        // Writing the first half of the bytes, e.g. 500 of a 1000-byte zip, is the state of a
        // download stopped halfway.
        org.apache.commons.io.FileUtils.writeByteArrayToFile(part, java.util.Arrays.copyOf(zip, zip.length / 2));
        MainActivity main = start();
        login(main);
        // The tile's download_state mark must show before the tap, which the test takes as the app
        // having found the partial file.
        waitUntil(() -> tile(main, 0).findViewById(R.id.download_state).getVisibility() == View.VISIBLE);

        tap(tile(main, 0));
        File book = new File(Constants.BOOK_PATH, "book1001.zip");
        waitUntil(() -> book.exists());
        // Equal bytes mean the resumed request appended exactly the missing half onto the part
        // already on disk.
        org.junit.Assert.assertArrayEquals(zip, org.apache.commons.io.FileUtils.readFileToByteArray(book));
        // null, not 0: the server's map has no entry for 1001, so no download was reported.
        assertNull(serverCount("downloads", "1001")); // a resumed download is not counted again
    }

    @Test
    public void freeBooksNeedLoginMobileNetworkAsksFirstPaidBooksDoNotDownload() throws Exception {
        MainActivity main = start();
        tap(tile(main, 0)); // logged out: the free book asks for a login first
        // Robolectric records activities started from any context on the application's shadow, so
        // the login request is found there.
        Intent asked = shadowOf(app).getNextStartedActivity();
        assertTrue(String.valueOf(asked), asked != null && asked.getComponent().getClassName().contains("Registration"));
        // A second of looper time shows that no download starts while the login is still pending.
        pass(1000);
        assertFalse(new File(Constants.BOOK_PATH, "book1001.zip").exists());

        login(main);
        // Switches to a mobile network, so the next free download must first ask through
        // NetworkTipsDialog.
        mobile();
        tap(tile(main, 0));
        NetworkTipsDialog tips = next(main, NetworkTipsDialog.class);
        assertFalse(new File(Constants.BOOK_PATH, "book1001.zip").exists());
        // Only confirming the dialog lets the download go ahead.
        click(tips.findViewById(R.id.alert_commit_btn));
        waitUntil(() -> new File(Constants.BOOK_PATH, "book1001.zip").exists());

        // Tile 2 is 1003, paid and not bought in this test.
        tap(tile(main, 2)); // 好饿的小蛇, paid and not owned: the detail dialog, no download
        next(main, BookDialogActivity.class);
        pass(1000);
        assertFalse(new File(Constants.BOOK_PATH, "book1003.zip").exists());
    }

    // ---- 14. claim a free book and read it ----

    @Test
    public void freeBookIsClaimedAndOpensInTheReader() throws Exception {
        MainActivity main = start();
        login(main);
        ReadPageActivity read = openBook(main, 0); // 小熊过河, free
        assertTrue(screenText(read.getWindow().getDecorView()).contains("小熊要到河对岸去看奶奶"));
        // Polled, because the claim reaches the server's My books list through a background
        // request.
        waitUntil(() -> mine("1001") != null && "3".equals(mine("1001").get("onlyType").getAsString()));
    }

    // ---- 15. my books: all and downloaded ----

    @Test
    public void myBooksShowsAllBooksAndTheDownloadedOnes() throws Exception {
        MainActivity main = start();
        login(main);
        // 1002 is added to My books straight through the API, so the list holds two books while
        // only 1001 is on disk.
        api("{\"cmd\":\"freeToMine\",\"userId\":\"" + userId() + "\",\"bookId\":\"1002\"}");
        download(main, 0, "1001");

        menu(main, R.id.menu_mybook);
        GridView mybooks = (GridView) main.findViewById(R.id.mybook_fragment_gridview);
        // The grid is filled from a background request after the menu switch, so its count is
        // polled.
        waitUntil(() -> mybooks != null && mybooks.getAdapter() != null && mybooks.getAdapter().getCount() == 2);
        View right = main.findViewById(R.id.mybook_fragment_right_btn);
        waitUntil(() -> right.getVisibility() == View.VISIBLE);
        click(right);
        MyBookRightActivity pick = next(main, MyBookRightActivity.class);
        // Tag 1 picks the picker's 已下载 cell.
        click(findByTag(pick.getWindow().getDecorView(), 1)); // 已下载
        finishInto(pick, main, MyBookRightActivity.myBookRightResult);
        // Read at once: filtering to downloaded books needs no server answer here.
        assertEquals(1, mybooks.getAdapter().getCount());
    }

    // ---- 16. books for wisdom fruit ----

    @Test
    public void fruitBooksShowTheirFruitPrice() throws Exception {
        MainActivity main = start();
        menu(main, R.id.menu_zhihuiguoyuan);
        GridView fruit = (GridView) main.findViewById(R.id.zhgy_fragment_gridview);
        // Both the adapter count and the child count must reach 4, so every cell is laid out
        // before screenText reads it.
        waitUntil(() -> fruit != null && fruit.getAdapter() != null && fruit.getAdapter().getCount() == 4
                && fruit.getChildCount() == 4);
        String text = screenText(fruit);
        assertTrue(text, text.contains("50个智慧果") && text.contains("80个智慧果"));
        // Cell 0 is a fruit book the user has not bought, so a tap opens its detail dialog.
        tap((ScaleView) fruit.getChildAt(0).findViewById(R.id.zhgy_Item)); // not bought: the detail dialog
        next(main, BookDialogActivity.class);
    }

    // ---- 17. liked books ----

    @Test
    public void likedBooksListTheUsersLikes() throws Exception {
        MainActivity main = start();
        login(main);
        // Both likes are stored on the server before the app loads its lists.
        like("1003");
        like("1006");
        menu(main, R.id.menu_user_center);
        // The user-centre grid fills after the menu switch; the cell tagged 1 is waited for before
        // it is tapped.
        waitUntil(() -> findByTag(main.findViewById(R.id.user_center_gridview), 1) != null);
        click(findByTag(main.findViewById(R.id.user_center_gridview), 1));
        UserLikeBookActivity liked = next(main, UserLikeBookActivity.class);
        GridView list = (GridView) liked.findViewById(R.id.user_like_book_gridview);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
    }

    // ---- 18. reading ----

    @Test
    public void downloadedBookPlaysItsPagesWithNarrationAndControls() throws Exception {
        // Every media source reports 30 000 ms of playback, longer than any span the test lets
        // pass.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        MainActivity main = start();
        login(main);
        ReadPageActivity read = openBook(main, 0);
        FlipViewPager flip = (FlipViewPager) read.findViewById(R.id.flipView);
        // The begin button leaves the cover at item 0 for the first page at item 1.
        click(read.findViewById(R.id.readPageBeginButton));
        waitUntil(() -> flip.getCurrentItem() == 1);
        File dir = new File(Constants.BOOK_PATH, "book1001");
        // The book's audio files were unpacked from the downloaded zip into a folder of the book's
        // name.
        assertTrue(new File(dir, "fg.mp3").exists() && new File(dir, "bg.mp3").exists());
        ImageView play = (ImageView) read.findViewById(R.id.play_btn);
        // While narration plays, the play button shows the pause drawable.
        assertEquals(R.drawable.pause, resId(play));

        pass(4200); // time.txt: the second page at 4 s
        assertEquals(2, flip.getCurrentItem());
        click(play); // pause: the page stays
        // The play button's drawable swaps with each tap.
        assertEquals(R.drawable.play, resId(play));
        pass(5000);
        assertEquals(2, flip.getCurrentItem());

        click(read.findViewById(R.id.play_mode_btn)); // manual: stops at the end of the page
        assertEquals(R.drawable.auto, resId((ImageView) read.findViewById(R.id.play_mode_btn)));
        pass(5000);
        assertEquals(2, flip.getCurrentItem());
        click(read.findViewById(R.id.looper_btn)); // loop, which is automatic again: the held page turns
        assertEquals(R.drawable.onetime, resId((ImageView) read.findViewById(R.id.looper_btn)));
        // In loop mode a held page turns within 400 ms, moving from page 2 to page 3.
        pass(400);
        assertEquals(3, flip.getCurrentItem());

        click(read.findViewById(R.id.screen_lock));
        // Locking swaps the screen_lock drawable to lock.
        assertEquals(R.drawable.lock, resId((ImageView) read.findViewById(R.id.screen_lock)));
        read.onBackPressed(); // back to the cover
        assertEquals(0, flip.getCurrentItem());
    }

    @Test
    public void bookEndOffersReplayAndBack() throws Exception {
        // All sources report a 1000 ms duration, so narration ends one second after it starts.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        MainActivity main = start(); // narration of 1 s
        login(main);
        ReadPageActivity read = openBook(main, 0);
        click(read.findViewById(R.id.readPageBeginButton));
        View over = read.findViewById(R.id.play_over_controller);
        // The end panel appears once the one-second narration has finished.
        waitUntil(() -> over.getVisibility() == View.VISIBLE);

        // Replay hides the end panel and goes back to page 1.
        click(read.findViewById(R.id.over_replay_btn));
        assertEquals(View.GONE, over.getVisibility());
        assertEquals(1, ((FlipViewPager) read.findViewById(R.id.flipView)).getCurrentItem());
        // 1200 ms is more than the 1000 ms narration, so the end panel returns.
        pass(1200);
        assertEquals(View.VISIBLE, over.getVisibility());
        click(read.findViewById(R.id.over_goback_btn));
        // over_goback_btn finishes the reader.
        assertTrue(read.isFinishing());
    }

    @Test
    public void singlePageBookPlaysToItsEnd() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The catalogue is changed before the app starts, so the 1002 it later serves has one
        // page; tile 1 is that book.
        catalogue().book("1002").pages = 1;
        MainActivity main = start();
        login(main);
        ReadPageActivity read = openBook(main, 1);
        click(read.findViewById(R.id.readPageBeginButton));
        View over = read.findViewById(R.id.play_over_controller);
        waitUntil(() -> over.getVisibility() == View.VISIBLE);
    }

    @Test
    public void leavingTheReaderStopsItsBackgroundMusic() throws Exception {
        String bg = Constants.BOOK_PATH + File.separator + "book1001" + File.separator + "bg.mp3";
        // The background music reports 600 000 ms while everything else reports 1000 ms, so the
        // narration ends while the music still plays.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(
                source.equals(DataSource.toDataSource(bg)) ? 600000 : 1000, 0)); // narration of 1 s
        MainActivity main = start();
        login(main);
        // The download is done by hand here, instead of through openBook, so the reader can be
        // built through a controller kept for teardown.
        download(main, 0, "1001");
        tap(tile(main, 0));
        ActivityController<ReadPageActivity> c = Robolectric.buildActivity(ReadPageActivity.class,
                startedIntent(main, ReadPageActivity.class)).setup();
        ReadPageActivity read = c.get();
        click(read.findViewById(R.id.readPageBeginButton));
        click(read.findViewById(R.id.play_mode_btn)); // manual: a pause leaves the music on
        View over = read.findViewById(R.id.play_over_controller);
        waitUntil(() -> over.getVisibility() == View.VISIBLE);
        // The reader's background player is read from its private field to check its state.
        OTTMediaPlayer music = ReflectionHelpers.getField(read, "mBgMediaPlayer");
        assertTrue(music.isPlaying());
        click(read.findViewById(R.id.over_goback_btn));
        // Runs the reader through pause, stop and destroy, as Android does when it leaves.
        c.pause().stop().destroy();
        assertFalse(music.isPlaying());
    }

    // ---- 19. device binding ----

    @Test
    public void paidBookBindsThisDeviceBeforePlaying() throws Exception {
        MainActivity main = start();
        // The book is paid for through the API before the app logs in, so the app sees it as
        // owned.
        buy("1003");
        login(main);
        ReadPageActivity read = openBook(main, 2);
        click(read.findViewById(R.id.readPageBeginButton));
        FlipViewPager flip = (FlipViewPager) read.findViewById(R.id.flipView);
        waitUntil(() -> flip.getCurrentItem() == 1);
        // A single entry shows that this device bound itself when playing began.
        assertEquals(1, book("1003").getAsJsonArray("userDeviceList").size());
    }

    @Test
    public void paidBookDoesNotPlayWhenNoMoreDevicesMayBind() throws Exception {
        MainActivity main = start();
        buy("1003");
        // Three bindings, pad1 to pad3, are made through the API, which this test expects to fill
        // the user's allowed devices.
        for (int i = 1; i <= 3; i++) {
            api("{\"cmd\":\"userDriveBinding\",\"userId\":\"" + userId() + "\",\"deviceName\":\"pad" + i + "\"}");
        }
        login(main);
        ReadPageActivity read = openBook(main, 2);
        click(read.findViewById(R.id.readPageBeginButton));
        // The refusal comes from a server answer, so the alert's start is polled on the reader's
        // started-activity queue.
        waitUntil(() -> shadowOf(read).peekNextStartedActivity() != null
                && AlertDialogActivity.class.getName().equals(
                        shadowOf(read).peekNextStartedActivity().getComponent().getClassName()));
        AlertDialogActivity alert = next(read, AlertDialogActivity.class);
        assertTrue(screenText(alert.getWindow().getDecorView()).contains("不能再绑定新设备"));
        // The reader stays on the cover.
        assertEquals(0, ((FlipViewPager) read.findViewById(R.id.flipView)).getCurrentItem());
        // The count is still 3, so the refused device was not added.
        assertEquals(3, book("1003").getAsJsonArray("userDeviceList").size());
    }

    // ---- 20. read count ----

    @Test
    public void startingABookCountsARead() throws Exception {
        MainActivity main = start();
        login(main);
        ReadPageActivity read = openBook(main, 0);
        click(read.findViewById(R.id.readPageBeginButton));
        // The server counts reads per book; exactly 1 shows that starting the book reported a
        // single read.
        waitUntil(() -> Integer.valueOf(1).equals(serverCount("reads", "1001")));
    }

    // ---- 21. like and unlike ----

    @Test
    public void readerShowsTheLikeStateAndTogglesIt() throws Exception {
        MainActivity main = start();
        login(main);
        // The like is stored before the reader opens, so the reader must fetch the liked state.
        like("1001");
        ReadPageActivity read = openBook(main, 0);
        ImageView likeButton = (ImageView) read.findViewById(R.id.readPageLikeButton);
        waitUntil(() -> resId(likeButton) == R.drawable.read_liked_selector);

        click(likeButton);
        waitUntil(() -> resId(likeButton) == R.drawable.read_like_selector);
        // The server's bookLike of this user follows each tap: 0 after unliking, 1 after liking
        // again.
        assertEquals("0", book("1001").get("bookLike").getAsString());
        click(likeButton);
        waitUntil(() -> resId(likeButton) == R.drawable.read_liked_selector);
        assertEquals("1", book("1001").get("bookLike").getAsString());
    }

    // ---- helpers ----

    private String[] user;

    private MainActivity start() throws Exception {
        // the app's own bind in onCreate came before the host's binder; bind again as the app does
        app.getDownloadManager();
        // Idles the main looper so the binding made just above completes before the app starts.
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity main = startApp();
        // tile() reads the grid's children, so at least one must be laid out besides the eight
        // books in the adapter.
        waitUntil(() -> grid(main) != null && grid(main).getAdapter() != null
                && grid(main).getAdapter().getCount() == 8 && grid(main).getChildCount() > 0);
        return main;
    }

    /**
     * Registers only on the first call; later calls reuse the stored name and password.
     */
    private String userId() throws Exception {
        if (user == null) {
            JsonObject reg = api("{\"cmd\":\"oneKeyregister\",\"deviceType\":\"1\"}").getAsJsonObject("Detail");
            user = new String[] { reg.get("kikiName").getAsString(), reg.get("userPass").getAsString() };
        }
        // The user's id is looked up on the server from the stored kikiName on each call.
        return server.userIdOf(user[0]);
    }

    /** The user buys the book from balance, through the server's API. */
    private void buy(String bookId) throws Exception {
        // A balance of 20 is added before paying, since moneyPay draws on the user's balance.
        server.addMoney(userId(), "20");
        JsonObject r = api("{\"cmd\":\"moneyPay\",\"userId\":\"" + userId() + "\",\"bookId\":\"" + bookId
                + "\",\"mOther\":\"0\",\"deviceType\":\"1\"}");
        // The test expects result "0" from a completed payment; the whole answer is the message on
        // failure.
        assertEquals(r.toString(), "0", r.get("result").getAsString());
    }

    private void like(String bookId) throws Exception {
        api("{\"cmd\":\"likeInput\",\"userId\":\"" + userId() + "\",\"bookId\":\"" + bookId + "\"}");
    }

    /**
     * The server's catalogue is reached through its field named cat.
     */
    private Catalogue catalogue() {
        return ReflectionHelpers.getField(server, "cat");
    }

    /** Books of one page each added to the server's catalogue, in the sub-category cateId. */
    private void moreBooks(String cateId, int n) {
        // Edits happen under the server's monitor, so they cannot interleave with a request the
        // server is serving under that lock.
        synchronized (server) {
            for (int i = 0; i < n; i++) {
                Catalogue.Book b = new Catalogue.Book();
                // Ids run from 2001, e.g. n = 37 gives 2001 to 2037, apart from the catalogue's
                // 1001 to 1008.
                b.bookId = String.valueOf(2001 + i);
                b.cateId = cateId;
                b.namezh = "绘本" + i;
                b.price = b.nowPrice = "5";
                b.gains = "0";
                b.onlyType = "2";
                b.pages = 1;
                catalogue().books.add(b);
            }
        }
    }

    /** The book as the server tells this user about it. */
    private JsonObject book(String bookId) throws Exception {
        // Returns only the Detail object of the answer.
        return api("{\"cmd\":\"bookDetail\",\"userId\":\"" + userId() + "\",\"bookId\":\"" + bookId + "\"}")
                .getAsJsonObject("Detail");
    }

    private JsonObject mine(String bookId) throws Exception {
        // Looks only through the first page of up to 20 of the user's books; returns null when the
        // id is not among them.
        for (com.google.gson.JsonElement e : api("{\"cmd\":\"mineList\",\"userId\":\"" + userId()
                + "\",\"pageNo\":\"1\",\"pageSize\":\"20\"}").getAsJsonArray("Detail")) {
            if (bookId.equals(e.getAsJsonObject().get("bookId").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** A count the server keeps per book ("reads", "downloads"). */
    @SuppressWarnings("unchecked")
    private Integer serverCount(String name, String bookId) {
        // The server's per-book map is fetched by reflection, and each lookup takes the server's
        // monitor.
        java.util.Map<String, Integer> counts = org.robolectric.util.ReflectionHelpers.getField(server, name);
        synchronized (server) {
            return counts.get(bookId);
        }
    }

    /** Taps the tile on the shelf and waits for the book file. */
    private void download(MainActivity main, int position, String bookId) throws Exception {
        tap(tile(main, position));
        waitUntil(() -> new File(Constants.BOOK_PATH, "book" + bookId + ".zip").exists());
        // A short pass lets the tile take the finished state before the caller taps it again.
        pass(100);
    }

    /** Downloads the book from its tile, then taps it again to open the reader. */
    private ReadPageActivity openBook(MainActivity main, int position) throws Exception {
        // Tile positions match the ids in order: position 2 gives 1003.
        String bookId = String.valueOf(1001 + position);
        download(main, position, bookId);
        // With the file on disk, a second tap opens the reader instead of downloading.
        tap(tile(main, position));
        return next(main, ReadPageActivity.class);
    }

    /** Registers a user through the server's API and logs in through the app's login dialog. */
    private void login(MainActivity main) throws Exception {
        // Makes sure the account exists before its name and password are typed.
        userId();
        Intent intent = new Intent(app, LoginDialogActivity.class);
        // The login dialog is built directly from an Intent rather than reached through the app's
        // menus.
        LoginDialogActivity login = org.robolectric.Robolectric.buildActivity(LoginDialogActivity.class, intent).setup().get();
        ((TextView) login.findViewById(R.id.user_name)).setText(user[0]);
        ((TextView) login.findViewById(R.id.user_pwd)).setText(user[1]);
        // Keeps the current adapter so the shelf's reload after login can be told apart from the
        // list already shown.
        Object before = grid(main).getAdapter();
        click(login.findViewById(R.id.login_btn));
        // Both must hold: the app records the login and the dialog closes itself.
        waitUntil(() -> app.isLogined() && login.isFinishing());
        // the login broadcast reloads the shelf for this user
        waitUntil(() -> grid(main).getAdapter() != before && grid(main).getChildCount() > 0);
    }

    private static GridView grid(MainActivity main) {
        return (GridView) main.findViewById(R.id.book_fragment_gridview);
    }

    /** The books the shelf holds. */
    private static List<BooksContentDetail> shelf(MainActivity main) {
        // The shelf's full list is read from BookFragment's mListViews field, including rows not
        // laid out.
        return ReflectionHelpers.getField(BookFragment.getInstance(main), "mListViews");
    }

    /** Swipes the shelf up until the book at that position is in the top row, as a user does. */
    private static void scroll(MainActivity main, int position) {
        GridView g = grid(main);
        // Scrolls one row's height at a time; the assertion ends the loop with a failure if the
        // list cannot move further.
        while (g.getFirstVisiblePosition() < position) {
            assertTrue(g.canScrollList(1));
            g.scrollListBy(g.getChildAt(0).getHeight());
            // Each step lets the looper run, so the grid can ask for its next page.
            pass(100);
        }
    }

    private static GridView menuGrid(MainActivity main) {
        return (GridView) main.findViewById(R.id.book_pop_menu_gridView);
    }

    private static TextView badge(MainActivity main, int position) {
        return (TextView) menuGrid(main).getChildAt(position).findViewById(R.id.new_book_flag);
    }

    /** Opens the category menu from the title and picks an entry (0 推荐, 1-3 categories, 4 排行榜). */
    private static void openMenuItem(MainActivity main, int position) throws Exception {
        Thread.sleep(600); // a user's taps are further apart than Utils.isFastDoubleClick's 500 ms
        click(main.findViewById(R.id.title_con));
        // The popup's cells are laid out after the tap, so the wanted position is waited for.
        waitUntil(() -> menuGrid(main).getChildCount() > position);
        click(menuGrid(main).getChildAt(position).findViewById(R.id.book_pop_menu_item_img));
        // Gives the page change time to begin before the caller checks the grid.
        pass(300);
    }

    private static ScaleView tile(MainActivity main, int position) {
        return (ScaleView) grid(main).getChildAt(position).findViewById(R.id.AllApp_ItemImage);
    }

    private static ImageView label(ScaleView tile) {
        return (ImageView) tile.findViewById(R.id.label);
    }

    private static int resId(ImageView v) {
        // Returns 0 when the view has no drawable; otherwise the resource id its drawable was made
        // from.
        return v.getDrawable() == null ? 0 : shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    private static void tap(ScaleView tile) {
        // Taps go to the tile's proxy view, which handles the click.
        click(tile.getProxy());
    }

    private void mobile() {
        network(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0,
                true, NetworkInfo.State.CONNECTED), "MOBILE");
    }

    private void offline() {
        // null sets no active network, and network() skips the type name when there is no info.
        network(null, null);
    }
}
