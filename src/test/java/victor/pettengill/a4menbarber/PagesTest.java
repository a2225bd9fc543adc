/*
 * Builds ConteudoDetailActivity and WebviewActivity under Robolectric from hand-made intents,
 * inspects what their WebView and player views were given, and calls
 * HttpGetJson.normalizeQueryString directly. detail turns a JSON string into a running activity.
 * html then asserts the HTML branch's visibility and returns the string last passed to loadData,
 * which the tests check for the styled tags. The video tests work the player view and its
 * controller, including the fullscreen toggle, back handling and the controller's reduced modes.
 */
package victor.pettengill.a4menbarber;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.exoplayer2.ui.SimpleExoPlayerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import victor.pettengill.a4menbarber.custom.PlayerPlaybackControlView;
import victor.pettengill.a4menbarber.interfaces.HttpGetJson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screens that MainActivity's pages open: content detail and web page; and the query string rule. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    /** ConteudoDetailActivity with the JSON that Home puts in CONTEUDO_INTENT (none when null). */
    private ConteudoDetailActivity detail(String json) {
        // Without the extra the activity gets no JSON, which contentHtmlAndYoutube expects to
        // close it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConteudoDetailActivity.class);
        if (json != null) {
            intent.putExtra(ConteudoDetailActivity.CONTEUDO_INTENT, json);
        }
        return Robolectric.buildActivity(ConteudoDetailActivity.class, intent).setup().get();
    }

    private String html(ConteudoDetailActivity activity) {
        WebView html = activity.findViewById(R.id.html);
        assertEquals(View.VISIBLE, html.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.exoPlayerView).getVisibility());
        // getLastLoadData().data is the full HTML page that the activity built around the content.
        return shadowOf(html).getLastLoadData().data;
    }

    @Test
    public void contentHtmlAndYoutube() {
        String page = html(detail("{\"id\":1,\"title\":\"Guia\",\"type\":\"HTML\","
                + "\"content\":\"<p>Texto</p><img src=\\\"a.jpg\\\"><iframe src=\\\"v\\\"></iframe>\"}"));
        // An img tag gets a style attribute for full width and automatic height, placed before its
        // src.
        assertTrue(page.contains("<p>Texto</p><img style=\"width: 100%; display: block; height: auto\"  src=\"a.jpg\">"));
        // An iframe gets a fixed pixel height chosen by the activity, so only the digits-then-px
        // shape is matched.
        assertTrue(page.matches(".*<iframe style=\"width: 100%; display: block; height: \\d+px\"  src=\"v\">.*"));

        page = html(detail("{\"id\":3,\"title\":\"Tendências\",\"type\":\"YOUTUBE\",\"source\":\"aBcD1234xyz\"}"));
        // For YOUTUBE the source is the video id, which goes into the embed URL.
        assertTrue(page.contains("src=\"https://www.youtube.com/embed/aBcD1234xyz\""));

        // No JSON: the activity finishes as soon as it is set up.
        assertTrue(detail(null).isFinishing());
    }

    /** A hash sign (colour, anchor) stays in the page rather than ending the data URL. */
    @Test
    public void contentHtmlWithAHashSign() {
        String page = html(detail("{\"id\":5,\"title\":\"Cores\",\"type\":\"HTML\","
                + "\"content\":\"<p style=\\\"color: #333\\\">Texto</p><a href=\\\"#fim\\\">Fim</a>\"}"));
        // Reading the page as a data URL shows whether a raw hash sign was left. One in "#333" or
        // "#fim" would start a fragment and cut the page short.
        Uri url = Uri.parse("data:text/html," + page); // as the WebView reads what loadData gets
        assertNull(url.getFragment());
        // The scheme-specific part holds the whole page, down to the closing body and html tags.
        assertTrue(url.getSchemeSpecificPart().endsWith("<p style=\"color: #333\">Texto</p><a href=\"#fim\">Fim</a></body></html>"));
    }

    @Test
    public void contentVideoAndFullscreen() {
        ConteudoDetailActivity activity = detail("{\"id\":2,\"title\":\"Barba perfeita em casa\",\"type\":\"VIDEO\","
                + "\"source\":\"http://media.example/video/4men/barba-perfeita.mp4\"}");
        SimpleExoPlayerView player = activity.findViewById(R.id.exoPlayerView);
        assertEquals(View.VISIBLE, player.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.html).getVisibility());
        // For VIDEO the JSON source is the URI given to the player, and the title goes into the
        // title view.
        assertEquals("http://media.example/video/4men/barba-perfeita.mp4", player.getPlayer().getUri().toString());
        assertEquals("Barba perfeita em casa", ((TextView) activity.findViewById(R.id.title)).getText().toString());

        // Kept to check that leaving fullscreen puts the player back in its first parent.
        View parent = (View) player.getParent();
        View fullscreen = activity.findViewById(R.id.exo_fullscreen_icon);
        // The first click moves the player into customViewContainer and hides root_view; the
        // second click undoes both.
        fullscreen.performClick();
        assertSame(activity.findViewById(R.id.customViewContainer), player.getParent());
        assertEquals(View.GONE, activity.findViewById(R.id.root_view).getVisibility());
        fullscreen.performClick();
        assertSame(parent, player.getParent());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.root_view).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.customViewContainer).getVisibility());

        fullscreen.performClick();
        // Back while in fullscreen only leaves fullscreen; the next back finishes the activity.
        activity.onBackPressed();
        assertSame(parent, player.getParent());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** The controller's reduced modes hide its buttons; one made in code takes listeners. */
    @Test
    public void playerControllerModesAndListeners() {
        ConteudoDetailActivity activity = detail("{\"id\":2,\"title\":\"Barba\",\"type\":\"VIDEO\",\"source\":\"http://media.example/v.mp4\"}");
        PlayerPlaybackControlView controller = activity.findViewById(R.id.exo_controller);
        // Min mode hides these five buttons but keeps control_holder visible; zero mode, below,
        // hides control_holder too.
        controller.setMinMode();
        for (int id : new int[]{R.id.exo_rew, R.id.exo_ffwd, R.id.exo_fullscreen_icon, R.id.exo_repeat_toggle, R.id.exo_shuffle}) {
            assertEquals(View.GONE, controller.findViewById(id).getVisibility());
        }
        assertEquals(View.VISIBLE, controller.findViewById(R.id.control_holder).getVisibility());

        // Made in code rather than from the layout, yet its rewind button still reaches listeners
        // added afterwards.
        PlayerPlaybackControlView inCode = new PlayerPlaybackControlView(activity);
        // Mutable counter that the anonymous listener can increase.
        final int[] previous = {0};
        inCode.addActionListener(new PlayerPlaybackControlView.ActionListener() {
            public void onNextVideo() {}
            public void onPreviousVideo() { previous[0]++; }
            public void onShowController() {}
            public void onHideController() {}
        });
        inCode.findViewById(R.id.exo_rew).performClick();
        // One rewind click calls onPreviousVideo exactly once.
        assertEquals(1, previous[0]);
        inCode.setZeroMode();
        assertEquals(View.GONE, inCode.findViewById(R.id.control_holder).getVisibility());
    }

    @Test
    public void webPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebviewActivity.class)
                .putExtra(WebviewActivity.URL_INTENT, "https://4men.example/promocoes/kit-pos-barba")
                .putExtra(WebviewActivity.TITLE_INTENT, "Kit pós-barba");
        WebviewActivity activity = Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
        WebView web = activity.findViewById(R.id.webView);
        assertEquals("https://4men.example/promocoes/kit-pos-barba", shadowOf(web).getLastLoadedUrl());
        assertEquals("Kit pós-barba", activity.getTitle().toString());
        // The client returns true and loads the link in the same WebView itself, so the link
        // becomes the last loaded URL.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://4men.example/outra"));
        assertEquals("https://4men.example/outra", shadowOf(web).getLastLoadedUrl());

        // Without a URL extra, nothing is loaded into the WebView.
        activity = Robolectric.buildActivity(WebviewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WebviewActivity.class)).setup().get();
        assertNull(shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void normalizeQueryString() throws Exception {
        HttpGetJson<Object> get = new HttpGetJson<>("http://media.example/");
        // Spaces become "+", "/" becomes %2F and "ç" its UTF-8 bytes %C3%A7. Pairs without a value
        // ("b", "x=") and a pair with two "=" ("y=1=2") are dropped, leaving termo and c.
        assertEquals("termo=dom+pedro&c=a%2Fb%C3%A7", get.normalizeQueryString("termo=dom pedro&b&x=&y=1=2&c=a/bç"));
    }
}
