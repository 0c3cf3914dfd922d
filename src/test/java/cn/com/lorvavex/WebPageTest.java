package cn.com.lorvavex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** J29: a home banner of type 0 opens its page in the web page screen, under the banner's name. */
public class WebPageTest extends AppTest {

    @Test
    public void bannerOfTypeZeroShowsItsPage() throws Exception {
        Activity main = home("社区公告");
        ViewPager pager = (ViewPager) ((ViewGroup) main.findViewById(R.id.bga_banner)).getChildAt(0);
        ((View) pager.getAdapter().instantiateItem(pager, 0)).performClick();
        Activity page = open(main);
        assertTrue(texts(page).contains("社区公告"));
        String url = shadowOf((WebView) page.findViewById(R.id.webview_content)).getLastLoadedUrl();
        assertEquals(server().url() + "/page/N3", url);
        // The link is the stand-in's page of news N3.
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<h1>"));
        }
    }
}
