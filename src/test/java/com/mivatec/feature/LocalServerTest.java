/*
 * Runs the app's own parsers, repositories and helpers against StubServer, with no screens
 * involved. The server starts once per class on a free port, and both root system properties point
 * at its address. The store, discovery and search data must come back non-empty, and the search
 * for a known title must find exactly that one book. Collecting and then uncollecting book 3 must
 * show in the collected list after each callback. A locally saved read-history entry must survive
 * a sync with the server. The login helper syncs a fresh account by openId, so each test that
 * signs in works on its own collection and history.
 */
package com.mivatec.feature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.melnetro.android.core.account.Account;
import com.melnetro.android.core.account.AccountSyncer;
import com.mivatec.feature.bean.BookInfo;
import com.mivatec.feature.book.CollectHelper;
import com.mivatec.feature.home.discovery.DiscoveryPageData;
import com.mivatec.feature.home.discovery.DiscoveryRepository;
import com.mivatec.feature.home.history.HistorySyncRequest;
import com.mivatec.feature.home.history.db.ReadHistoryDbControl;
import com.mivatec.feature.home.history.db.ReadHistoryInfo;
import com.mivatec.feature.home.personal.book.BookCollectedService;
import com.mivatec.feature.home.personal.book.CollectedBook;
import com.mivatec.feature.home.store.bean.BaseStoreModuleInfo;
import com.mivatec.feature.home.store.parser.StoreModuleParser;
import com.mivatec.feature.search.SearchDataLoader;
import com.mivatec.feature.search.result.SearchBookPage;
import com.mivatec.feature.search.result.SearchResult;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import stubs.server.StubServer;

/** The local server through the app's own parsers and helpers. */
@RunWith(RobolectricTestRunner.class)
public class LocalServerTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system pick a free port; root() then gives the address that both
        // properties are set to.
        StubServer.start(0);
        System.setProperty("mivatec.api.root", StubServer.root());
        System.setProperty("mivatec.web.root", StubServer.root());
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    /** A third-party sign-in ends in the account sync; the server gives the session. */
    static void login(String openId) {
        // The account is built with uid "0", login type 3 and the given openId; syncAccount's
        // success flag must be true or the test stops here.
        Account account = new Account.AccountBuilder().setUid("0").setLoginType(3).setOpenId(openId)
                .setDisplayName("小读者").build();
        assertTrue(AccountSyncer.getInstance().syncAccount(account).success);
    }

    /**
     * Idles the main looper and sleeps 30 ms per round, for at most 100 rounds, about 3 s; it
     * returns a final check of the condition for the caller to assert.
     */
    static boolean waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(30);
        }
        return condition.call();
    }

    @Test
    public void storeRecommendAndSearchComeFromTheData() {
        List<BaseStoreModuleInfo> modules = new StoreModuleParser().getStoreModules();
        assertNotNull(modules);
        // More than three modules shows the parser read a full store page, not a stub with one or
        // two entries.
        assertTrue(modules.size() > 3);

        DiscoveryPageData discovery = DiscoveryRepository.fetchRemote();
        assertFalse(discovery.isEmpty());

        SearchResult recommend = SearchDataLoader.fetchRecommend();
        assertFalse(recommend.isEmpty());

        SearchBookPage page = SearchDataLoader.searchBooks("雪孩子");
        assertEquals(1, page.books.size());
        BookInfo book = page.books.get(0);
        assertEquals("雪孩子", book.getBookName());
        // A search with no match may give a null list or an empty one; both count as no result,
        // which costs a second request.
        assertTrue(SearchDataLoader.searchBooks("没有这本书").books == null
                || SearchDataLoader.searchBooks("没有这本书").books.isEmpty());
    }

    @Test
    public void collectListThenUncollect() throws Exception {
        login("collector");
        CollectHelper helper = new CollectHelper(RuntimeEnvironment.getApplication());
        final AtomicReference<Boolean> added = new AtomicReference<>();
        // The callback gets the Boolean result later, so the reference stays null until it has
        // run; a null check is how the wait knows it ran.
        helper.addBookCollect(3, added::set);
        assertTrue(waitFor(() -> added.get() != null));
        assertTrue(added.get());
        List<CollectedBook> books = new BookCollectedService().loadCollectedBooks();
        // The account signed in as "collector" starts with nothing collected, so book 3 must be
        // the only entry.
        assertEquals(1, books.size());
        assertEquals(3, books.get(0).getBookId());

        final AtomicReference<Boolean> removed = new AtomicReference<>();
        helper.removeBookCollect(3, removed::set);
        assertTrue(waitFor(() -> removed.get() != null));
        assertTrue(removed.get());
        assertTrue(new BookCollectedService().loadCollectedBooks().isEmpty());
    }

    @Test
    public void footprintSyncMergesLocalChanges() {
        login("reader");
        ReadHistoryInfo local = new ReadHistoryInfo();
        local.setBookId(2);
        local.setBookName("雪孩子");
        local.setReadCid(1);
        local.setReadPercent(40);
        // The update time is now in whole seconds, cast to int, so the local entry counts as
        // recent during the merge.
        local.setUpdateTime((int) (System.currentTimeMillis() / 1000));
        ReadHistoryDbControl.getInstance().saveOrUpdate(local);

        assertTrue(new HistorySyncRequest().sync());
        List<ReadHistoryInfo> merged = ReadHistoryDbControl.getInstance().getHistoryByType();
        // One entry with book 2 and 40 percent shows the local change survived the sync rather
        // than being replaced by server data.
        assertEquals(1, merged.size());
        assertEquals(2, merged.get(0).getBookId());
        assertEquals(40, merged.get(0).getReadPercent());
    }
}
