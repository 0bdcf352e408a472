/*
 * Exercises the book comment screens (editor, comment list and comment detail) against the local
 * server as a logged-in reader. logIn syncs an account, creates a plain host Activity to launch
 * screens from, and resets OnSingleTapUtils' static last-tap time. The tests cover three flows:
 * sending a comment and finding it on the list page, the configured length limit with draft
 * recovery, and posting a reply from the detail screen. The helpers read the WebView's last loaded
 * URL and evaluated script through Robolectric shadows. They also fetch page HTML over HTTP, pass
 * the page's settings to the "app" interface, and poll with waitFor while running the main looper.
 */
package com.melnetro.android.features.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.melnetro.android.core.account.Account;
import com.melnetro.android.core.account.AccountSyncer;
import com.melnetro.android.core.browser.BrowserView;
import com.melnetro.android.core.browser.js.WebBaseJavascriptObject;
import com.melnetro.android.main.R;
import com.melnetro.android.ui.menu.MenuItem;
import com.melnetro.android.utils.OnSingleTapUtils;
import com.mivatec.feature.LocalServerScreenTest;
import com.mivatec.feature.action.handler.ConfigSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BookCommentScreensTest extends LocalServerScreenTest {

    /**
     * A bare Activity, rebuilt before every test, used only as the context that the screens'
     * static start methods record their intents on.
     */
    private Activity host;

    @Before
    public void logIn() throws Exception {
        Account account = new Account.AccountBuilder().setLoginType(2).setOpenId("comment-reader")
                .setDisplayName("小明").build();
        // The test stops here if the sync does not report success, because each screen below
        // expects a logged-in account.
        assertTrue(AccountSyncer.getInstance().syncAccount(account).success);
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // The last tap time is static; each test's clock starts again, so a test sees the last.
        java.lang.reflect.Field lastTap = OnSingleTapUtils.class.getDeclaredField("sLastClickTime");
        lastTap.setAccessible(true);
        // setLong takes null as its target because the field is static; resetting it to 0 keeps a
        // tap time left over from an earlier test from swallowing this test's first tap.
        lastTap.setLong(null, 0L);
    }

    @Test
    public void commentWrittenSentThenListed() throws Exception {
        BookCommentEditActivity edit = openEditor("1").get();
        ((EditText) edit.findViewById(R.id.edit_book_comment_edit)).setText("  小熊的故事真好看  ");
        // Item 1 of the action bar is the send entry used throughout these tests; typing text
        // enables it.
        MenuItem send = edit.getBdActionBar().findItem(1);
        assertTrue(send.isEnabled());
        // tap first advances the looper clock by one second, so the send is not dropped as a
        // double tap.
        tap(send.getView());

        // A one-element array lets the lambda store the intent it finds, since a lambda can only
        // capture effectively final locals.
        Intent[] list = new Intent[1];
        waitFor(() -> (list[0] = shadowOf(edit).getNextStartedActivity()) != null);
        assertEquals(BookCommentListActivity.class.getName(), list[0].getComponent().getClassName());
        // The stored comment is trimmed: the two spaces typed before and after the text are gone
        // from the server's copy.
        assertEquals("小熊的故事真好看", StubServer.state().comments("1").get(0).getString("comment"));

        // The list screen loads the book's comment page, which lists the new comment.
        BookCommentListActivity page = Robolectric.buildActivity(BookCommentListActivity.class, list[0]).setup().get();
        // Robolectric's WebView does not fetch or render pages, so the HTML is read straight from
        // the URL the screen loaded.
        String html = fetch(loadedUrl(page));
        assertTrue(html.contains("小熊的故事真好看"));
        // The page's settings show the "write a comment" entry below it.
        pageLoaded(page, settings(html));
        ViewGroup entry = page.findViewById(R.id.bottom_view_container);
        assertEquals(1, entry.getChildCount());

        // A comment written from that entry is pushed into the open page by the page's script.
        tap(entry.getChildAt(0));
        // The entry's click starts the editor from the list page, so that intent is recorded on
        // the page and not on host.
        BookCommentEditActivity second = Robolectric.buildActivity(BookCommentEditActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        waitFor(() -> second.findViewById(R.id.edit_book_comment_edit) != null);
        ((EditText) second.findViewById(R.id.edit_book_comment_edit)).setText("再读一遍");
        tap(second.getBdActionBar().findItem(1).getView());
        // Passes once the list page's WebView has evaluated a script starting with insertComment(,
        // that is, once the new comment was handed to the open page.
        waitFor(() -> evaluated(page).startsWith("javascript:insertComment("));
    }

    @Test
    public void editorCutsAtTheConfiguredLimitAndKeepsTheDraft() throws Exception {
        // Caps comments at 8 characters for this test; the key is removed again at the end.
        ConfigSettings.getInstance().setString("config_key_commentMaxLimit", "8");
        ActivityController<BookCommentEditActivity> editor = openEditor("2");
        BookCommentEditActivity edit = editor.get();
        EditText text = edit.findViewById(R.id.edit_book_comment_edit);
        text.setText("一");
        // A single character leaves the send item disabled; the eight characters below enable it.
        assertFalse(edit.getBdActionBar().findItem(1).isEnabled());
        text.setText("一二三四五六七八九十");
        // Ten characters are typed and only the first eight are kept, so the counter reads "8/8".
        assertEquals("一二三四五六七八", text.getText().toString());
        assertEquals("8/8", ((TextView) edit.findViewById(R.id.edit_book_comment_tips)).getText().toString());
        assertTrue(edit.getBdActionBar().findItem(1).isEnabled());

        // Left unsent, the text comes back when the editor is opened again for the same book.
        editor.pause().stop().destroy();
        EditText again = openEditor("2").get().findViewById(R.id.edit_book_comment_edit);
        assertEquals("一二三四五六七八", again.getText().toString());
        ConfigSettings.getInstance().removeKey("config_key_commentMaxLimit");
    }

    @Test
    public void replyFromTheDetailEmojiBox() throws Exception {
        BookCommentData root = new BookCommentData();
        root.setBookId("3");
        root.setComment("第一条书评");
        // The first comment is posted straight through CommentApi, so the detail screen has a
        // server comment with a real id to reply to.
        String commentId = CommentApi.sendComment(root).getResult().getCommentId();
        root.setCommentId(commentId);

        BookCommentDetailActivity.start(host, root);
        BookCommentDetailActivity detail = Robolectric.buildActivity(BookCommentDetailActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        pageLoaded(detail, settings(fetch(loadedUrl(detail))));

        ViewGroup bottom = detail.findViewById(R.id.bottom_view_container);
        ((EditText) bottom.findViewById(R.id.et_send_message)).setText("我也喜欢");
        tap(bottom.findViewById(R.id.btn_send));
        // Polls the server's state until the first comment of book "3" has at least one reply.
        waitFor(() -> !StubServer.state().comments("3").get(0).getJSONArray("replies").isEmpty());
        assertEquals("我也喜欢", StubServer.state().comments("3").get(0).getJSONArray("replies").getJSONObject(0).getString("content"));
        // The reply goes into the page through the page's own script.
        waitFor(() -> evaluated(detail).startsWith("javascript:insertReply("));
    }

    /**
     * Builds comment data for the given book, named "小熊" with source "14", and starts the editor
     * from host. It then builds the editor from the recorded intent and waits for the text field.
     * The controller is returned, so callers can drive the lifecycle, as the draft test does.
     */
    private ActivityController<BookCommentEditActivity> openEditor(String bookId) throws Exception {
        BookCommentData data = new BookCommentData();
        data.setBookId(bookId);
        data.setBookName("小熊");
        data.setSource("14");
        BookCommentEditActivity.startCommentEdit(host, data);
        ActivityController<BookCommentEditActivity> editor = Robolectric.buildActivity(BookCommentEditActivity.class,
                shadowOf(host).getNextStartedActivity()).setup();
        waitFor(() -> editor.get().findViewById(R.id.edit_book_comment_edit) != null);
        return editor;
    }

    private static String loadedUrl(Activity page) {
        // Returns null when the WebView has loaded nothing.
        return shadowOf(((BrowserView) page.findViewById(R.id.browser_view)).getWebView()).getLastLoadedUrl();
    }

    private static String evaluated(Activity page) {
        // String.valueOf turns a missing script into "null", so the startsWith checks inside
        // waitFor can run before any script was evaluated.
        return String.valueOf(shadowOf(((BrowserView) page.findViewById(R.id.browser_view)).getWebView()).getLastEvaluatedJavascript());
    }

    /** What the page hands to app.onPageLoadSuccess. */
    private static String settings(String html) {
        // The greedy group captures from the first "{" after JSON.stringify( to the last "}" that
        // is followed by "));" on the same line. For example, call('onPageLoadSuccess',
        // JSON.stringify({"a":1})); yields {"a":1}.
        Matcher matcher = Pattern.compile("call\\('onPageLoadSuccess', JSON.stringify\\((\\{.*\\})\\)\\);").matcher(html);
        assertTrue(matcher.find());
        return matcher.group(1);
    }

    private static void pageLoaded(Activity page, String settings) {
        WebBaseJavascriptObject app = (WebBaseJavascriptObject) shadowOf(
                ((BrowserView) page.findViewById(R.id.browser_view)).getWebView()).getJavascriptInterface("app");
        // Calls the same interface method the page's script would call, with the settings taken
        // from that page.
        app.onPageLoadSuccess(settings);
        // Runs what the callback posted, such as adding the bottom entry, before the caller looks
        // at the views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream(); Scanner scanner = new Scanner(in, StandardCharsets.UTF_8.name())) {
            // The "\A" delimiter makes next() return the whole stream as one token; an empty body
            // makes next() throw NoSuchElementException.
            return scanner.useDelimiter("\\A").next();
        }
    }

    /** Taps after a pause, as a user does: the app ignores taps closer than a double tap. */
    private static void tap(View view) {
        // idleFor moves Robolectric's clock forward one second and runs what falls due, so this
        // tap is outside the double-tap window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is 5 seconds of real time. Each round runs the main looper and then sleeps
        // 20 ms, so server replies on other threads can arrive. The test fails with "timed out"
        // once the deadline passes.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
