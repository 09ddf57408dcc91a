/*
 * Logs in, fetches the news list straight from the server and takes one row, then opens the new
 * main screen and waits until a banner page shows that row's title. Clicking that page must start
 * TempNewsDetailActivity, whose title text and WebView URL are checked against the row's title and
 * id.
 */
package com.draretia.haipi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.draretia.haipi.home.TempNewsDetailActivity;
import com.draretia.haipi.huiyan.view.NewMainActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The home banner shows the stored news; a tap opens that news' page. */
@RunWith(RobolectricTestRunner.class)
public class NewsBannerTest {
    @Test
    public void bannerShowsNewsAndOpensIt() {
        TestSupport.login(TestSupport.USER, TestSupport.PASSWORD);
        // get(1) takes the second row, so the server's list must hold at least two news items or
        // this throws.
        JsonObject news = JsonParser.parseString(TestSupport.post("/mobile/news/queryNewsList.jhtml")).getAsJsonObject()
                .getAsJsonObject("dataResult").getAsJsonArray("rows").get(1).getAsJsonObject();
        String id = news.get("id").getAsString(), title = news.get("title").getAsString();
        Activity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        // The banner's first child is taken as the ViewGroup holding one view per page; each page
        // shows its title in R.id.text.
        ViewGroup pages = (ViewGroup) ((ViewGroup) main.findViewById(R.id.convenientBanner)).getChildAt(0);
        // A one-element array lets the waitFor lambda hand the matching page back, since a lambda
        // cannot assign a local variable.
        View[] page = new View[1];
        TestSupport.waitFor(() -> {
            for (int i = 0; i < pages.getChildCount(); i++) {
                if (title.equals(((TextView) pages.getChildAt(i).findViewById(R.id.text)).getText().toString())) {
                    page[0] = pages.getChildAt(i);
                }
            }
            return page[0] != null;
        });
        page[0].performClick();
        Intent open = TestSupport.next(main);
        assertEquals(TempNewsDetailActivity.class.getName(), open.getComponent().getClassName());
        Activity detail = TestSupport.start(open);
        assertEquals(title, ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("https://www.app.example/mobile/news/readNews.jhtml?id=" + id,
                shadowOf((WebView) detail.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
