package com.mivatec.core.external;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.melnetro.android.activity.SplashActivity;
import com.melnetro.android.app.ActivityStackManager;
import com.melnetro.android.app.PermissionHelper;
import com.melnetro.android.core.browser.BrowserActivity;
import com.melnetro.android.main.R;
import com.mivatec.feature.book.BookActivity;
import com.mivatec.feature.home.HomeActivity;
import com.mivatec.feature.home.books.AllCategoryActivity;
import com.mivatec.feature.home.books.BookListDetailActivity;
import com.mivatec.feature.home.books.CategoryDetailActivity;
import com.mivatec.feature.mall.ExchangedHistoryActivity;
import com.mivatec.feature.mall.GoodsDetailActivity;
import com.mivatec.feature.myread.MyReadDataActivity;
import com.mivatec.feature.player.PlayerActivity;
import com.mivatec.feature.read.ReadBookActivity;
import com.mivatec.feature.share.ShareCustomViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SchemeActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void grantStartPermissions() {
        // Without them the app clears its screens and restarts at the permission screen.
        shadowOf(app).grantPermissions(PermissionHelper.getPhoneStateAndStoragePermissions());
    }

    @After
    public void emptyStack() {
        // Clears the activity stack and runs the posted work, so the next test does not start with
        // screens left from this one.
        ActivityStackManager.clearTask();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachRouteOpensItsScreenWithTheLinkValues() {
        // A live host activity makes the app count as running; the splash test below builds none
        // and gets the cold-start route instead.
        Robolectric.buildActivity(Activity.class).setup();
        Object[][] routes = {
                {"/open", SplashActivity.class},
                {"/home?tab=2", HomeActivity.class},
                {"/book?id=7", BookActivity.class},
                {"/audio?id=7&cid=3", PlayerActivity.class},
                {"/read?id=7", ReadBookActivity.class},
                {"/browser?url=http%3A%2F%2F127.0.0.1%2Fa&title=T", BrowserActivity.class},
                {"/sheet?id=4", BookListDetailActivity.class},
                {"/category?id=5", CategoryDetailActivity.class},
                {"/shareapp", ShareCustomViewActivity.class},
                {"/readdata", MyReadDataActivity.class},
                {"/allcategory", AllCategoryActivity.class},
                {"/product?id=101", GoodsDetailActivity.class},
                {"/exchangedhistory", ExchangedHistoryActivity.class},
        };
        for (Object[] route : routes) {
            Uri uri = Uri.parse("mivatec://nav" + route[0]);
            Intent next = open(uri);
            // The link string is the assert message, so a failure names the route that broke.
            assertEquals(uri.toString(), ((Class<?>) route[1]).getName(), next.getComponent().getClassName());
            for (String name : uri.getQueryParameterNames()) {
                assertEquals(uri.getQueryParameter(name), next.getStringExtra(name));
            }
        }
        // The share screen also gets an int extra "type" of 2, which no query parameter supplies.
        assertEquals(2, open(Uri.parse("mivatec://nav/shareapp")).getIntExtra("type", -1));
        // The cid that the loop saw as the string "3" comes back as the int 3 through optIntExtra,
        // whose default of 0 would show it missing.
        assertEquals(3, SchemeRouter.optIntExtra(open(Uri.parse("mivatec://nav/audio?id=7&cid=3")), "cid", 0));
    }

    @Test
    public void unknownPathOrTooNewLinkOpensNothing() {
        Robolectric.buildActivity(Activity.class).setup();
        assertNull(open(Uri.parse("mivatec://nav/nowhere?id=1")));
        // A minVer of 99.0 marks the link as too new for this build, so it is refused and a toast
        // is shown.
        assertNull(open(Uri.parse("mivatec://nav/book?id=1&minVer=99.0")));
        assertEquals("你的版本太老啦，快去请升级版本吧！", ((TextView) ShadowToast.getLatestToast().getView()
                .findViewById(R.id.toast_text)).getText().toString());
    }

    @Test
    public void linkWhileAppNotRunningStartsSplashAndKeepsTheLink() {
        Uri uri = Uri.parse("mivatec://nav/book?id=7");
        Intent next = open(uri);
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(ExternalJumpHelper.isJumpFromExternal(next));
        // The original link is kept for after the splash screen, and the splash intent is marked
        // as coming from outside.
        assertEquals(uri, ExternalJumpHelper.getExternalUri());
    }

    /** Starts SchemeActivity as the system does for a VIEW link; gives the screen it started. */
    private Intent open(Uri uri) {
        // A VIEW intent in the BROWSABLE category, limited to this package, is what a browser link
        // delivers.
        Intent view = new Intent(Intent.ACTION_VIEW, uri);
        view.addCategory(Intent.CATEGORY_BROWSABLE);
        view.setPackage(app.getPackageName());
        // Resolving through the package manager checks that the manifest's intent filter, not just
        // the test, sends such links to SchemeActivity.
        assertEquals(SchemeActivity.class.getName(),
                app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        Activity scheme = Robolectric.buildActivity(SchemeActivity.class, view).setup().get();
        // Routing may be posted to the main looper, so it runs before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        // SchemeActivity finishes itself whether or not it started a screen; the returned intent
        // is null when it started none.
        assertTrue(scheme.isFinishing());
        return shadowOf(scheme).getNextStartedActivity();
    }
}
