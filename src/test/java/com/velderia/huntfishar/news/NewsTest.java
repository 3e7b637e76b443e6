package com.velderia.huntfishar.news;

import static com.velderia.huntfishar.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.velderia.huntfishar.FeedMain;
import com.velderia.huntfishar.Main;
import com.velderia.huntfishar.AppTestBase;
import com.velderia.huntfishar.R;
import com.velderia.huntfishar.TestSupport;
import com.velderia.huntfishar.WebPageDisplay;
import com.velderia.huntfishar.object.LinkItem;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewsTest extends AppTestBase {

    /**
     * Intent extra keys are this prefix plus "Uri" or "Section".
     */
    private static final String PREFIX = "com.velderia.huntfishar.";
    private static final String PAGES = "http://127.0.0.1:18080/pages/";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static Intent next(Activity activity, Class<?> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void newsListsTheFeedAndOpensItems() throws Exception {
        FeedMain news = Robolectric.buildActivity(FeedMain.class).setup().get();
        ListView lv = news.findViewById(R.id.lvNews);
        TestSupport.waitFor(() -> lv.getAdapter() != null);
        // The feed holds four items; the first row's description is cut to 103 characters, ending
        // in "...".
        assertEquals(4, lv.getAdapter().getCount());
        View row = lv.getAdapter().getView(0, null, lv);
        String desc = text(row, R.id.tvDesc);
        assertEquals(103, desc.length());
        assertTrue(desc.startsWith("Hunters may take two bearded turkeys") && desc.endsWith("..."));
        // Only the first 14 characters are compared (weekday, month, day and "at"); the time that
        // follows is not checked.
        assertEquals("Thu, Apr 02 at", text(row, R.id.tvDate).substring(0, 14));

        shadowOf(lv).performItemClick(1);
        // A feed item opens WebPageDisplay with the item's link as its Uri extra.
        assertEquals(PAGES + "regulations.html", next(news, WebPageDisplay.class).getStringExtra(PREFIX + "Uri"));

        news.findViewById(R.id.btnFacebook).performClick();
        Intent browser = shadowOf(news).getNextStartedActivity();
        // This button starts an external ACTION_VIEW intent with a data URI, not the in-app web
        // page.
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(PAGES + "facebook.html", browser.getDataString());
    }

    @Test
    public void homeShowsAnAlertUntilTheFeedIsGone() throws Exception {
        String feed = new String(Files.readAllBytes(Paths.get(TestSupport.DATA, "news.xml")), "UTF-8");
        File data = tmp.newFolder("data");
        Files.write(new File(data, "news.xml").toPath(),
                feed.replace("New hunting regulations guide available", "Lake Conway ALERT: boat ramp closed").getBytes("UTF-8"));
        TestSupport.serve(data.getPath());

        ActivityController<Main> home = Robolectric.buildActivity(Main.class).setup();
        ListView lv = home.get().findViewById(R.id.lvMenu);
        // The home menu's first row changes once the feed has loaded, so the test polls for it.
        TestSupport.waitFor(() -> "Lake Conway ALERT: boat ramp closed".equals(((LinkItem) lv.getAdapter().getItem(0)).getTitle()));
        shadowOf(lv).performItemClick(0);
        Intent page = next(home.get(), WebPageDisplay.class);
        assertEquals(PAGES + "regulations.html", page.getStringExtra(PREFIX + "Uri"));
        // The alert opens its linked page with the Fishing section.
        assertEquals("Fishing", page.getStringExtra(PREFIX + "Section"));

        // the server goes down: back on the home screen, News returns, and the News screen stays empty
        TestSupport.serve(null);
        // serve(null) stops serving; pause and resume make the home screen read the feed again,
        // and its first row falls back to News.
        home.pause().resume();
        TestSupport.waitFor(() -> "News".equals(((LinkItem) lv.getAdapter().getItem(0)).getTitle()));
        shadowOf(lv).performItemClick(0);
        next(home.get(), FeedMain.class);

        FeedMain news = Robolectric.buildActivity(FeedMain.class).setup().get();
        // The news screen shows a dialog while loading; once it closes, the list still has no
        // adapter, because no feed arrived.
        TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(((ListView) news.findViewById(R.id.lvNews)).getAdapter());
    }

    @Test
    public void webPageLoadsItsUriAndLightsItsSection() throws Exception {
        Intent intent = new Intent()
                .putExtra(PREFIX + "Uri", PAGES + "license.html")
                .putExtra(PREFIX + "Section", "Hunting");
        WebPageDisplay page = Robolectric.buildActivity(WebPageDisplay.class, intent).setup().get();
        WebView wv = page.findViewById(R.id.webViewWindow);
        // The page loads its Uri extra, and the Section extra "Hunting" selects the hunting tab.
        assertEquals(PAGES + "license.html", shadowOf(wv).getLastLoadedUrl());
        assertTrue(page.findViewById(R.id.btnMenuHunt).isSelected());

        // a PDF link that cannot be downloaded says so
        assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, PAGES + "missing.pdf"));
        TestSupport.waitFor(() -> "The PDF file could not be downloaded".equals(ShadowToast.getTextOfLatestToast()));
    }
}
