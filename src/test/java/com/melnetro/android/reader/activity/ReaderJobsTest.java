/*
 * Drives the reader end to end against the stub server. Each test opens a book through ReaderApi
 * or the catalog screen and builds ReaderActivity from the intent that call started. It waits
 * until the model has a current chapter and a settled draw type, then checks the model, the views
 * or the stored settings. A @Before step signs in a per-test user, so progress saved in the
 * reader's database by one test is not read by another. The model is reached by reflection, and
 * waitFor advances the main looper and real time until background fetches land.
 */
package com.melnetro.android.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melnetro.android.bookcontent.bean.PayBookInfo;
import com.melnetro.android.core.account.Account;
import com.melnetro.android.core.account.AccountSyncer;
import com.melnetro.android.features.bookdetail.catalog.BookCatalogActivity;
import com.melnetro.android.features.bookshelf.model.BookMarkInfo;
import com.melnetro.android.reader.api.ReaderApi;
import com.melnetro.android.reader.api.ReaderSettings;
import com.melnetro.android.reader.business.BookInfoParser;
import com.melnetro.android.reader.business.fetch.BookCoreFactory;
import com.melnetro.android.reader.business.fetch.BookFetchHolder;
import com.melnetro.android.reader.business.parser.BookContentInfo;
import com.melnetro.android.reader.db.ReaderDbManager;
import com.melnetro.android.reader.model.BookInfo;
import com.melnetro.android.reader.model.IReaderModel;
import com.melnetro.android.reader.render.DrawType;
import com.melnetro.android.reader.util.BookCachePath;
import com.melnetro.android.reader.util.ReaderStorage;
import com.melnetro.android.readerlib.R;
import com.mivatec.feature.LocalServerScreenTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.server.StubServer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

/** Online books opened from the local server through ReaderApi, as the detail and catalog screens do. */
@RunWith(RobolectricTestRunner.class)
public class ReaderJobsTest extends LocalServerScreenTest {

    /** A user of its own per test: saved progress outlives a test in the reader's database. */
    private static int users;
    /**
     * Pre-incrementing the static counter yields reader-1, reader-2 and so on. JUnit creates a new
     * instance for each test method, so each test gets a distinct user.
     */
    private final String user = "reader-" + ++users;

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signIn() {
        // Runs before every test, so the account syncer holds this test's user before any book is
        // requested for it.
        assertTrue(AccountSyncer.getInstance().syncAccount(new Account.AccountBuilder().setUid(user)
                .setLoginType(3).setOpenId("reader").build()).success);
    }

    /**
     * Polls up to 150 times; each round advances the main looper 20 ms and sleeps 20 ms of real
     * time so background threads can progress, about three seconds of wall time at most. The
     * condition is evaluated once more at the end and that value is returned, so callers assert on
     * it.
     */
    static boolean waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 150 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        return condition.call();
    }

    /** The reader's model, behind its service (the engine-free state the page is drawn from). */
    public static IReaderModel model(ReaderBaseActivity activity) throws Exception {
        // Private fields are read by name, so renaming readerService or mReaderModel makes this
        // throw NoSuchFieldException at run time. The second lookup uses the runtime class of the
        // service object, and getDeclaredField only sees fields declared on that exact class, not
        // on a superclass.
        Field service = ReaderBaseActivity.class.getDeclaredField("readerService");
        service.setAccessible(true);
        Object readerService = service.get(activity);
        Field model = readerService.getClass().getDeclaredField("mReaderModel");
        model.setAccessible(true);
        return (IReaderModel) model.get(readerService);
    }

    public static ActivityController<ReaderActivity> startReader(Application app) throws Exception {
        // Consumes the next started intent, so it must be called exactly once after each
        // openReader call, before any other started activity is queued.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ReaderActivity.class.getName(), intent.getComponent().getClassName());
        final ActivityController<ReaderActivity> controller = Robolectric.buildActivity(ReaderActivity.class, intent).setup();
        // The chapter is fetched, then drawn: without the engine, as one of ReaderRender's special pages.
        assertTrue(waitFor(() -> model(controller.get()).getRenderData().getDrawType() != null
                && model(controller.get()).getRenderData().getDrawType() != DrawType.DRAW_LOADING_TYPE
                && model(controller.get()).getCurrentChapter().getCid() != null));
        return controller;
    }

    /** Dismisses the first-run guide, opens the menu and taps its catalog item; the drawer slides open. */
    static ExpandableListView openCatalog(ReaderActivity activity) throws Exception {
        // When the first-run guide is present it is clicked away first, before the menu key is
        // sent.
        if (activity.guideView != null) {
            activity.guideView.performClick();
        }
        activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        // Gives the main looper 600 ms so pending menu work runs before the catalog item is
        // clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        activity.findViewById(R.id.siv_catalog).performClick();
        // Each round advances the looper 50 ms and then draws the whole window into a 320x470
        // bitmap, for up to 30 rounds or until isDrawerOpen reports true.
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 30 && !activity.isDrawerOpen(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            activity.getWindow().getDecorView().draw(canvas);
        }
        final ExpandableListView list = activity.findViewById(R.id.list_catalog);
        // The waitFor result is not asserted here; callers check the returned list themselves.
        waitFor(() -> list.isShown() && list.getExpandableListAdapter().getGroupCount() > 0);
        return list;
    }

    /** A tap on the page, as the reader view's touch handler takes it. */
    private static void tap(View page, float x, float y) {
        // DOWN and UP share one downTime and one point, 50 ms apart with no meta state, so the
        // view receives a short tap rather than a move.
        long now = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private PayBookInfo bookFromServer() {
        // Requests book 1001 for this test's user from the stub server; every test that opens that
        // book goes through here.
        return BookInfoParser.requestOnlineBookInfo(user, "1001");
    }

    /**
     * A bookmark on book 1001 at the given chapter id and index. The shelf case below passes a
     * null id with index -1 to carry no chapter.
     */
    private static BookMarkInfo mark(String chapterId, int chapterIndex) {
        BookMarkInfo mark = new BookMarkInfo();
        mark.setBookId("1001");
        mark.setBookSource(1);
        mark.setFormat("1");
        mark.setChapterId(chapterId);
        mark.setChapterIndex(chapterIndex);
        return mark;
    }

    @Test
    public void onlineBookOpensWithItsFreeChapterAndCatalog() throws Exception {
        ReaderApi.openReader(app, bookFromServer());
        ActivityController<ReaderActivity> controller = startReader(app);
        IReaderModel model = model(controller.get());

        assertEquals("c1", model.getCurrentChapter().getCid());
        // With no layout engine, the free chapter c1 is expected to be drawn as the content-fail
        // special page.
        assertEquals(DrawType.DRAW_CONTENT_FAIL_PAGE_TYPE, model.getRenderData().getDrawType());
        ExpandableListView list = openCatalog(controller.get());
        // The stub catalog holds four chapters, and index 2 is the third one.
        assertEquals(4, list.getExpandableListAdapter().getGroupCount());
        assertEquals("第三章 旧信", model.getBookCatalogList().get(2).getChapterName());
        controller.pause().stop().destroy();
    }

    @Test
    public void paidChapterNotBoughtShowsThePayPage() throws Exception {
        // The mark opens the book directly at c3, index 3, a chapter this new user has not bought.
        ReaderApi.openReader(app, mark("c3", 3), bookFromServer());
        ActivityController<ReaderActivity> controller = startReader(app);
        IReaderModel model = model(controller.get());

        assertEquals("c3", model.getCurrentChapter().getCid());
        assertEquals(-4, model.getCurrentChapter().getChapterType());
        assertEquals(DrawType.DRAW_PAY_PAGE_TYPE, model.getRenderData().getDrawType());
        controller.pause().stop().destroy();
    }

    @Test
    public void catalogJumpToADownloadedChapterThenAPageTurn() throws Exception {
        ReaderApi.openReader(app, bookFromServer());
        ActivityController<ReaderActivity> controller = startReader(app);
        final IReaderModel model = model(controller.get());
        // the free c2 is fetched ahead
        assertTrue(waitFor(() -> model.getBookCatalogList().get(1).getDownloadState() == 1));
        ExpandableListView list = openCatalog(controller.get());

        // With no group expanded, flat position 1 is group 1, which is c2.
        list.performItemClick(null, 1, 0);
        assertTrue(waitFor(() -> "c2".equals(model.getCurrentChapter().getCid()) && !model.isLoadingFromLocal()));
        assertEquals(1, model.getCurrentCatalogIndex());
        View page = (View) controller.get().readerView;
        // A tap 10 px in from the bottom-right corner turns forward from c2 to c3, which is
        // expected to show the pay page.
        tap(page, page.getWidth() - 10, page.getHeight() - 10);
        assertTrue(waitFor(() -> "c3".equals(model.getCurrentChapter().getCid())
                && model.getRenderData().getDrawType() == DrawType.DRAW_PAY_PAGE_TYPE));
        controller.pause().stop().destroy();
    }

    @Test
    public void tapInTheMiddleOfThePageOpensTheMenu() throws Exception {
        ReaderApi.openReader(app, bookFromServer());
        ActivityController<ReaderActivity> controller = startReader(app);
        ReaderActivity activity = controller.get();
        if (activity.guideView != null) {
            activity.guideView.performClick();
        }
        View page = (View) activity.readerView;
        // A tap at the exact centre of the page is expected to open the menu rather than turn the
        // page.
        tap(page, page.getWidth() / 2f, page.getHeight() / 2f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        assertTrue(activity.readerLayout.isMenuShowing());
        // the chapter bar stands at the first of the four catalog entries
        SeekBar chapters = activity.findViewById(R.id.sb_jumpchapter);
        // Expects progress of max/4 in integer division; for example, a max of 100 gives 25.
        assertEquals(chapters.getMax() / 4, chapters.getProgress());
        controller.pause().stop().destroy();
    }

    @Test
    public void bookTheServerDoesNotKnowShowsTheBookInfoErrorPage() throws Exception {
        BookMarkInfo mark = mark("c1", 1);
        mark.setBookId("9999");
        // Opens from the mark alone, with 0 as the third argument, for book id 9999, which the
        // stub server has no book for.
        ReaderApi.openReader(app, mark, 0);
        ActivityController<ReaderActivity> controller = startReader(app);

        assertTrue(waitFor(() -> model(controller.get()).getCurrentChapter().getChapterType() == -3
                && model(controller.get()).getRenderData().getDrawType() == DrawType.DRAW_BOOKINFO_FAIL_PAGE_TYPE));
        controller.pause().stop().destroy();
    }

    @Test
    public void keepScreenOnFromTheMoreSettingsIsApplied() throws Exception {
        // A timeout value for which the reader is expected to set FLAG_KEEP_SCREEN_ON; the -2 set
        // below is expected to clear it.
        ReaderSettings.getInstance(app).setScreenOffTimeOut(36000000);
        ReaderApi.openReader(app, bookFromServer());
        ActivityController<ReaderActivity> controller = startReader(app);
        assertTrue((controller.get().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        // changed in ReaderSettingActivity, then back in the reader
        ReaderSettings.getInstance(app).setScreenOffTimeOut(-2);
        // Pausing and resuming is expected to make the reader apply the setting again.
        controller.pause().resume();
        assertEquals(0, controller.get().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        controller.pause().stop().destroy();
    }

    @Test
    public void progressSavedOnPauseIsWhereTheBookReopens() throws Exception {
        ReaderApi.openReader(app, mark("c2", 2), bookFromServer());
        ActivityController<ReaderActivity> controller = startReader(app);
        // Pause alone is expected to write progress, and the row is read back before stop or
        // destroy run.
        controller.pause();
        BookContentInfo saved = new BookContentInfo();
        // User id and book id are set before the load, which fills in the chapter saved for that
        // pair.
        saved.setUserId(user);
        saved.setBookId("1001");
        ReaderDbManager.getInstance().loadReadProgress(saved);
        assertEquals("c2", saved.getCurChapterCid());
        controller.stop().destroy();

        // Reopened without a mark, the book is expected to come back at the saved c2, not at the
        // first chapter.
        ReaderApi.openReader(app, bookFromServer());
        ActivityController<ReaderActivity> reopened = startReader(app);
        assertEquals("c2", model(reopened.get()).getCurrentChapter().getCid());
        reopened.pause().stop().destroy();

        // as the shelf opens it (BookshelfTabState), its mark carrying no chapter
        BookMarkInfo shelfMark = mark(null, -1);
        // Passing the mark's -1 index as the chapter argument means neither the mark nor the
        // argument names a chapter, so only saved progress can supply c2.
        ReaderApi.openReader(app, shelfMark, shelfMark.getChapterIndex());
        ActivityController<ReaderActivity> fromShelf = startReader(app);
        assertEquals("c2", model(fromShelf.get()).getCurrentChapter().getCid());
        fromShelf.pause().stop().destroy();
    }

    @Test
    public void turningPastTheLastChapterOpensTheRecommendPage() throws Exception {
        ReaderApi.openReader(app, mark("c4", 4), bookFromServer());
        ActivityController<ReaderActivity> controller = startReader(app);
        // Volume-down on the last chapter, c4, turns forward past the book's end.
        controller.get().onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));

        assertTrue(waitFor(() -> {
            // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity can take
            // it below to build the recommend screen.
            Intent next = shadowOf(app).peekNextStartedActivity();
            return next != null && ReaderRecomActivity.class.getName().equals(next.getComponent().getClassName());
        }));
        controller.pause().stop().destroy();
        // the book's state in the server's data: finished
        ReaderRecomActivity end = Robolectric.buildActivity(ReaderRecomActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals(end.getString(R.string.read_end_finish), ((TextView) end.findViewById(R.id.top_text)).getText().toString());
    }

    @Test
    public void fontSizeAndThemeChosenInTheMenuAreStored() throws Exception {
        // the settings singleton would still write to an earlier test's application
        Field settings = ReaderSettings.class.getDeclaredField("sInstance");
        settings.setAccessible(true);
        // Passing null as the target sets the static field, so the next getInstance call cannot
        // hand back an instance built for an earlier application.
        settings.set(null, null);
        ReaderApi.openReader(app, bookFromServer());
        ActivityController<ReaderActivity> controller = startReader(app);
        ReaderActivity activity = controller.get();
        if (activity.guideView != null) {
            activity.guideView.performClick();
        }
        activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        activity.findViewById(R.id.siv_fontstyle).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // Draws the window once into an off-screen bitmap after the font panel opens and before
        // its children are clicked.
        activity.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)));

        int size = ReaderStorage.getFontSize(activity);
        activity.findViewById(R.id.rl_fontsize_add).performClick();
        assertTrue(ReaderStorage.getFontSize(activity) > size);
        RecyclerView themes = activity.findViewById(R.id.bg_setting_rv);
        // Picks a theme type different from the current one: 3 when the current type is 2, and 2
        // otherwise. The assertion can therefore pass only if the click changed the theme, and the
        // child at that position is expected to hold that type.
        int chosen = ReaderStorage.getReaderTheme(activity).getThemeType() == 2 ? 3 : 2;
        themes.getChildAt(chosen).performClick();
        assertEquals(chosen, ReaderStorage.getReaderTheme(activity).getThemeType());
        controller.pause().stop().destroy();
    }

    @Test
    public void catalogScreenOpensTheReaderAtTheChosenChapter() throws Exception {
        Intent intent = new Intent(app, BookCatalogActivity.class).putExtra("bookId", "1001")
                .putExtra("bookName", "雪夜").putExtra("format", "1").putExtra("bookSource", "1");
        BookCatalogActivity catalog = Robolectric.buildActivity(BookCatalogActivity.class, intent).setup().get();
        final ExpandableListView list = catalog.findViewById(R.id.list_catalog);
        // The catalog screen must load all four entries from the stub server before a row is
        // clicked.
        assertTrue(waitFor(() -> list.isShown() && list.getExpandableListAdapter().getGroupCount() == 4));

        // Position 1 is c2, and the click is expected to start ReaderActivity, whose intent
        // startReader takes.
        list.performItemClick(null, 1, 0);
        ActivityController<ReaderActivity> controller = startReader(app);
        assertEquals("c2", model(controller.get()).getCurrentChapter().getCid());
        assertEquals(DrawType.DRAW_CONTENT_FAIL_PAGE_TYPE, model(controller.get()).getRenderData().getDrawType());
        controller.pause().stop().destroy();
    }

    @Test
    public void catalogEntryWithoutItsFreeMarkIsNotFree() throws Exception {
        // Writes a one-entry catalog for book 9001 that holds only chapterId and oId, then has the
        // fetch holder parse it.
        File catalog = new File(BookCachePath.getBookDir("9001_1"), "catalog");
        // Either the directory already exists or mkdirs must create it; if both return false, the
        // test fails.
        assertTrue(catalog.getParentFile().isDirectory() || catalog.getParentFile().mkdirs());
        Files.write(catalog.toPath(), "[{\"chapterId\":\"x1\",\"oId\":1}]".getBytes(StandardCharsets.UTF_8));
        BookFetchHolder holder = BookCoreFactory.getBookFetchHolder("9001", "1");
        holder.prepareCatalog();

        // An entry that gives no free-read value is expected to come out as 2.
        assertEquals(2, holder.getCatalogInfoList().get(0).getFreeRead());
    }

    @Test
    public void publicationOpensFromItsDownloadedBag() throws Exception {
        PayBookInfo publication = BookInfoParser.requestOnlineBookInfo(user, "2001");
        ReaderApi.openReader(app, publication);
        Intent intent = shadowOf(app).getNextStartedActivity();
        final ActivityController<ReaderActivity> controller = Robolectric.buildActivity(ReaderActivity.class, intent).setup();
        final BookInfo book = model(controller.get()).getBookInfo();
        // Polls the BookInfo object fetched before the wait until the download sets its file path
        // and a draw type exists.
        assertTrue(waitFor(() -> book.getFilePath() != null
                && model(controller.get()).getRenderData().getDrawType() != null));

        assertEquals("2", book.getBookFormat());
        // The file must end in .tepub and be non-empty; the path doubles as the failure message.
        assertTrue(book.getFilePath(), book.getFilePath().endsWith(".tepub") && new File(book.getFilePath()).length() > 0);
        assertEquals(DrawType.DRAW_CONTENT_FAIL_PAGE_TYPE, model(controller.get()).getRenderData().getDrawType());
        controller.pause().stop().destroy();

        // the bag on disk opens with the server stopped
        StubServer.stop();
        try {
            ReaderApi.openReader(app, publication);
            ActivityController<ReaderActivity> offline = Robolectric.buildActivity(ReaderActivity.class, shadowOf(app).getNextStartedActivity()).setup();
            // The offline reader is expected to load the same file path that the first open
            // recorded.
            assertTrue(waitFor(() -> book.getFilePath().equals(model(offline.get()).getBookInfo().getFilePath())));
            offline.pause().stop().destroy();
        } finally {
            StubServer.start(0);
        }
    }
}
