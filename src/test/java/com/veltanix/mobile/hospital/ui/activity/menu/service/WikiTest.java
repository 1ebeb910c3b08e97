/*
 * Follows one health wiki article from the WebView on the service tab into the collections list
 * and back out. The test reads the first read(...) link in the page source and calls the page's
 * JavaScript bridge with it, as the page script does. It then opens the article page and collects
 * it, checks the database and the collections tab, and deletes the entry through the long-press
 * dialog. It also checks that a collections page left open before the save shows the article once
 * it is resumed.
 */
package com.veltanix.mobile.hospital.ui.activity.menu.service;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.veltanix.android.core.AppContext;
import com.veltanix.android.core.ConfigsParam;
import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.mobile.hospital.ui.activity.MainActivity;
import com.veltanix.mobile.hospital.ui.activity.commonActivity.Tab2Activity;
import com.veltanix.test.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WikiTest extends AppTest {

    /** The next activity of that class that the given one started (others, such as the hospital picker, are passed over). */
    public static Intent next(Activity from, Class<?> type) {
        Intent[] found = new Intent[1];
        // Each round drains every started intent and keeps the last one of the wanted class, until
        // one has been found.
        waitFor(() -> {
            for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; )
                if (type.getName().equals(i.getComponent().getClassName())) found[0] = i;
            return found[0] != null;
        });
        return found[0];
    }

    /** Runs a method of the page's JavaScript bridge, as the page's script does. */
    private static void bridge(WebView web, String method, String... args) throws Exception {
        // The bridge object is registered under the name health_wiki.
        Object wiki = shadowOf(web).getJavascriptInterface("health_wiki");
        Class<?>[] types = new Class<?>[args.length];
        java.util.Arrays.fill(types, String.class);
        // The method is looked up by its name and one String parameter per argument.
        Method m = wiki.getClass().getMethod(method, types);
        // setAccessible lets the call go through even when the bridge class itself is not public.
        m.setAccessible(true);
        m.invoke(wiki, (Object[]) args);
    }

    @Test
    public void anArticleOfTheWikiIsCollectedFoundInMyCollectionsAndRemoved() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // my collections, opened before anything is saved, shows its placeholder; the user leaves it open
        click(main, R.id.tab_me_textView);
        click(main, R.id.wdzh_wdsc);
        ActivityController<Tab2Activity> before = Robolectric.buildActivity(Tab2Activity.class, next(main, Tab2Activity.class)).setup();
        click(before.get(), R.id.end_tab_textView);
        // Fragment 1 holds the list of the second tab.
        ListView saved = (ListView) before.get().getSupportFragmentManager().getFragments().get(1).getView().findViewById(android.R.id.list);
        // Nothing is saved yet, so the list is hidden.
        assertEquals(View.GONE, saved.getVisibility());
        // Paused rather than finished, so it can be resumed after the article is saved.
        before.pause();
        click(main, R.id.tab_service_textView);
        WebView web = (WebView) main.findViewById(R.id.mWebView);
        String page = shadowOf(web).getLastLoadedUrl();
        assertEquals(ConfigsParam.healthWikiHtmlUrlPrefix + "medical/index.jsp?system=android", page);
        // the page's first link: read(id, title, summary, picture, time)
        Matcher link = Pattern.compile("read\\('(.*?)','(.*?)','(.*?)','(.*?)','(.*?)'\\)")
                .matcher(new Scanner(new URL(page).openStream(), "UTF-8").useDelimiter("\\A").next());
        // The \A delimiter makes the Scanner return the whole page as one token, and each lazy
        // group stops at the first quote-comma-quote, so no argument can contain that sequence.
        assertTrue(link.find());
        // Passes the link's id, title, summary, picture and time to the bridge.
        bridge(web, "htmlCallJava", link.group(1), link.group(2), link.group(3), link.group(4), link.group(5));
        // Resolved against the page URL, so the article sits under the wiki index on the same
        // server.
        String article = new URL(new URL(page), "article/1.html").toString();
        bridge(web, "jumpHtml", article);

        HealthInfoActivity info = Robolectric.buildActivity(HealthInfoActivity.class, next(main, HealthInfoActivity.class)).setup().get();
        assertEquals(article, shadowOf((WebView) info.findViewById(R.id.knowledge_wv)).getLastLoadedUrl());
        click(info, R.id.collect_imageButton);
        // Waits until the collect button has shown its success toast.
        waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));

        android.database.Cursor row = AppContext.baseDAO.query("TBL_JKBK", new String[]{"WIKI_PHOTO"});
        assertTrue(row.moveToFirst() && row.getBlob(0).length > 0); // the article's picture, fetched from the server
        before.resume(); // back in the collections left open
        // On resume the list is reloaded and now shows the saved article.
        assertEquals(View.VISIBLE, saved.getVisibility());
        assertEquals(1, saved.getAdapter().getCount());

        click(main, R.id.tab_me_textView);
        click(main, R.id.wdzh_wdsc);
        // A new collections page, opened after the save.
        Tab2Activity tabs = Robolectric.buildActivity(Tab2Activity.class, next(main, Tab2Activity.class)).setup().get();
        click(tabs, R.id.end_tab_textView);
        ListView list = (ListView) tabs.getSupportFragmentManager().getFragments().get(1).getView().findViewById(android.R.id.list);
        assertEquals(1, list.getCount());
        assertEquals("春季如何预防感冒", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.item_title)).getText().toString());
        assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0)); // consumed: the article stays closed
        // The dialog's negative button confirms the removal, which empties both the list and the
        // table.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_negative).performClick();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, AppContext.baseDAO.query("TBL_JKBK", new String[]{"KNOWLEDGE_ID"}).getCount());
    }
}
