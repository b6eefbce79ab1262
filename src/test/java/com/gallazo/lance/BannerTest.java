/*
 * Checks the banner strip on both home screens and the in-app web page. tapNextBanner waits for
 * the pager to replace the placeholder image, moves one page on, finds the page whose left edge
 * equals the pager's scroll offset, which is the one on screen, checks its image and taps it; the
 * started intent must target WebUI and carry the page address. webPageTitleAndBack drives WebUI
 * through Robolectric's ShadowWebView, pushing history entries by hand so the back key has a page
 * to return to.
 */
package com.gallazo.lance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallazo.lance.ui.MainUI;
import com.gallazo.lance.ui.TeacherMainUI;
import com.gallazo.lance.ui.WebUI;
import com.jude.rollviewpager.RollPagerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

/** Jobs 7-8: banners on both home screens open WebUI; WebUI's page, title and back key. */
public class BannerTest extends AppTestBase {
    /**
     * Banner addresses are this prefix followed by the banner number.
     */
    static final String NEWS = "https://www.portal.example/news/";

    @Test
    public void bannerTapOpensWebPage() throws Exception {
        login("2017010101");
        // One page on from the start is banner 2 on both home screens.
        assertEquals(NEWS + 2, tapNextBanner(start(MainUI.class, null)));
        login("t1001");
        assertEquals(NEWS + 2, tapNextBanner(start(TeacherMainUI.class, null)));
    }

    @Test
    public void webPageTitleAndBack() throws Exception {
        WebUI ui = start(WebUI.class, new Intent().putExtra("WEBURL", NEWS + 1));
        WebView web = ui.findViewById(R.id.webview);
        ShadowWebView shadow = shadowOf(web);
        assertEquals(NEWS + 1, shadow.getLastLoadedUrl());
        shadow.pushEntryToHistory(NEWS + 1);
        shadow.getWebChromeClient().onReceivedTitle(web, "校园新闻");
        assertEquals("校园新闻", ((TextView) ui.findViewById(R.id.tv_top_title)).getText().toString());
        // Returning true means WebUI loads the link in the same view itself, which the last loaded
        // address confirms.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, NEWS + 2));
        assertEquals(NEWS + 2, shadow.getLastLoadedUrl());
        shadow.pushEntryToHistory(NEWS + 2);
        // The first back returns to page 1 and keeps the activity; the second, with nothing left
        // to go back to, finishes it.
        ui.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(NEWS + 1, web.getUrl());
        assertFalse(ui.isFinishing());
        ui.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(ui.isFinishing());
    }

    /** Waits for the banners, turns to the next page, taps the page shown and returns the WebUI address. */
    private static String tapNextBanner(Activity home) throws Exception {
        RollPagerView pager = home.findViewById(R.id.rollpager);
        waitUntil(() -> pager.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, home.findViewById(R.id.iv_banner).getVisibility());
        ViewPager pages = (ViewPager) pager.getChildAt(0);
        // false turns smooth scrolling off, so the page change takes effect at once.
        pages.setCurrentItem(pages.getCurrentItem() + 1, false);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < pages.getChildCount(); i++) {
            ImageView page = (ImageView) pages.getChildAt(i);
            // Only the page at the current scroll position is tapped; the neighbouring pages the
            // pager keeps are skipped.
            if (page.getLeft() != pages.getScrollX()) continue;
            waitUntil(() -> page.getDrawable() != null && ((BitmapDrawable) page.getDrawable()).getBitmap() != null);
            assertEquals(0xFF8E24AA, ((BitmapDrawable) page.getDrawable()).getBitmap().getPixel(0, 0)); // stubs/server/img/banner2.png
            page.performClick();
        }
        Intent web = nextStarted(home);
        assertEquals(WebUI.class.getName(), web.getComponent().getClassName());
        return web.getStringExtra("WEBURL");
    }
}
