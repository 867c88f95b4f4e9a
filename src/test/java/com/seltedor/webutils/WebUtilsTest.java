/*
 * Robolectric tests for WebUtils and for ToolUtils' embedded WebView, checked through
 * ShadowWebView. The show helper opens a page with fixed settings and callback 3, then returns the
 * single WebView that WebUtils keeps and that later calls reuse. Page, chrome and
 * JavaScript-bridge events are fired by hand on the shadow's clients and must appear in lua() as
 * JSON payloads for callback 3. Other tests cover script evaluation, navigation and clearing, and
 * teardown. One test places a separate WebView in the activity's view tree and finds it there with
 * a depth-first search.
 */
package com.seltedor.webutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.seltedor.utils.ToolUtils;
import com.seltedor.xddz.GlzpTest;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

public class WebUtilsTest extends GlzpTest {
    private WebView show(String url, boolean hidden) {
        // The cache mode is passed as a string. The headers are passed as JSON, whose number 7
        // arrives as the header value "7". "GameUA" is appended to the user agent after a
        // semicolon.
        WebUtils.showWeb(url, String.valueOf(WebSettings.LOAD_NO_CACHE), "", "GameUA", "{\"token\":\"t1\",\"uid\":7}", 3, hidden);
        idle();
        return WebUtils.getInstance().getWebView();
    }

    @Test
    public void showWebLoadsUrlsWithHeadersAndPaths() {
        WebView web = show("https://example.com/a", false);
        ShadowWebView shadow = shadowOf(web);
        assertTrue(web instanceof ZPWebView);
        assertEquals("https://example.com/a", shadow.getLastLoadedUrl());
        assertEquals(Map.of("token", "t1", "uid", "7"), shadow.getLastAdditionalHttpHeaders());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        assertTrue(web.getSettings().getUserAgentString().endsWith(";GameUA"));
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertEquals(WebSettings.LOAD_NO_CACHE, web.getSettings().getCacheMode());
        assertEquals(View.VISIBLE, web.getVisibility());

        assertSame(web, show("assets/index.html", true));
        assertEquals("file:///android_asset/index.html", shadow.getLastLoadedUrl());
        assertEquals(View.GONE, web.getVisibility());
        show("/sdcard/game/a.html", false);
        assertEquals("file:///sdcard/game/a.html", shadow.getLastLoadedUrl());
        show("game/a.html", false);
        assertEquals("file:///game/a.html", shadow.getLastLoadedUrl());
    }

    @Test
    public void pageEventsAndJavaScriptMessagesReachLua() {
        WebView web = show("https://example.com/", false);
        ShadowWebView shadow = shadowOf(web);
        // Each client callback produces one call 3 payload with a name field. Slashes in URLs come
        // out escaped as \/, and the progress arrives as a quoted string.
        shadow.getWebViewClient().onPageStarted(web, "https://example.com/", null);
        shadow.getWebViewClient().onPageFinished(web, "https://example.com/");
        shadow.getWebViewClient().onLoadResource(web, "https://example.com/a.png");
        shadow.getWebViewClient().onReceivedError(web, -2, "host lookup", "https://example.com/b");
        shadow.getWebChromeClient().onProgressChanged(web, 50);
        shadow.getWebChromeClient().onReceivedTitle(web, "Game");
        // Both bridge methods report a JavaScript message. Only the raw one passes "hi" through
        // unchanged.
        AndroidToJs bridge = (AndroidToJs) shadow.getJavascriptInterface("zpjsBridge");
        bridge.tellToLua("hi");
        bridge.tellToLuaRaw("hi");
        assertEquals(Arrays.asList(
                "call 3 {\"name\": \"pageStarted\", \"url\":\"https:\\/\\/example.com\\/\"}",
                "call 3 {\"name\": \"pageFinished\", \"url\":\"https:\\/\\/example.com\\/\"}",
                "call 3 {\"name\": \"loadResource\", \"url\":\"https:\\/\\/example.com\\/a.png\"}",
                "call 3 {\"name\": \"receivedError\", \"errorCode\":-2, \"description\": \"host lookup\", \"failingUrl\": \"https:\\/\\/example.com\\/b\"}",
                "call 3 {\"name\": \"progressChanged\", \"progress\":\"50\"}",
                "call 3 {\"name\": \"receivedTitle\", \"title\":\"Game\"}",
                "call 3 {\"name\": \"JavaScriptMessage\", \"params\":\"aGk=\"}",
                "call 3 {\"name\": \"JavaScriptMessageRaw\", \"params\":\"hi\"}"), lua());

        // Ordinary https URLs stay in the WebView. The weixin: scheme is handed to an ACTION_VIEW
        // intent and reported as handled.
        assertFalse(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "https://example.com/c"));
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "weixin://dl/business"));
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("weixin://dl/business", view.getDataString());
        shadowOf(glzp.getApplication()).checkActivities(true);
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "nosuchapp://open"));
    }

    @Test
    public void evalScriptAnswersWithItsValue() {
        WebView web = show("https://example.com/", false);
        // The script is evaluated verbatim. The value from its callback goes to Lua as is, and
        // callback 5 is released after that single call.
        WebUtils.evalScriptWeb("1+1", 5);
        idle();
        assertEquals("1+1", shadowOf(web).getLastEvaluatedJavascript());
        shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue("2");
        assertEquals(Arrays.asList("call 5 2", "release 5"), lua());
    }

    @Test
    public void navigationAndClearingActOnTheWebView() {
        // Before any WebView exists, the navigation queries still answer false and release
        // callback 6 each time, and clearCache(true) has nothing to act on.
        WebUtils.canGoBack(6);
        WebUtils.canGoForward(6);
        WebUtils.clearCache(true);
        WebView web = show("https://example.com/", false);
        ShadowWebView shadow = shadowOf(web);
        shadow.setCanGoBack(true);
        WebUtils.canGoBack(7);
        WebUtils.goBack();
        WebUtils.goForward();
        // goBack() and this -1 step account for the two counted goBack invocations. The later
        // clearCache(false) leaves disk files alone.
        WebUtils.goBackOrForward(-1.0f);
        WebUtils.clearCache(false);
        WebUtils.clearHistory();
        WebUtils.clearFormData();
        WebUtils.invisible();
        idle();
        assertEquals(View.INVISIBLE, web.getVisibility());
        WebUtils.gone();
        idle();
        assertEquals(View.GONE, web.getVisibility());
        WebUtils.visible();
        assertEquals(Arrays.asList("call 6 {\"value\": false }", "release 6", "call 6 {\"value\": false }", "release 6",
                "call 7 {\"value\": true}", "release 7"), lua());
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(2, shadow.getGoBackInvocations());
        assertTrue(shadow.wasClearCacheCalled() && !shadow.didClearCacheIncludeDiskFiles());
        assertTrue(shadow.wasClearHistoryCalled() && shadow.wasClearFormDataCalled());
    }

    @Test
    public void destroyWebReleasesTheCallbackAndBlanksThePage() {
        WebView web = show("https://example.com/", false);
        // Destroying releases callback 3 without a call and leaves the WebView on about:blank,
        // with its history cleared and its visibility set to GONE.
        WebUtils.destroyWeb();
        assertEquals(Arrays.asList("release 3"), lua());
        assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).wasClearHistoryCalled());
        assertEquals(View.GONE, web.getVisibility());
    }

    @Test
    public void embeddedWebViewIsPlacedLoadedAndRemoved() throws Exception {
        // The four arguments become the left and top margins plus the width and height of the
        // RelativeLayout params.
        ToolUtils.displayWebView(10, 20, 300, 200);
        idle();
        WebView web = find(glzp.getWindow().getDecorView());
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) web.getLayoutParams();
        assertEquals(Arrays.asList(10, 20, 300, 200), Arrays.asList(params.leftMargin, params.topMargin, params.width, params.height));
        ToolUtils.updateURL("https://example.com/news");
        idle();
        assertEquals("https://example.com/news", shadowOf(web).getLastLoadedUrl());
        // Removal detaches and destroys the WebView, so the next display creates a new one.
        ToolUtils.removeWebView();
        idle();
        assertNull(web.getParent());
        assertTrue(shadowOf(web).wasDestroyCalled());
        ToolUtils.displayWebView(0, 0, 100, 100);
        idle();
        assertNotSame(web, find(glzp.getWindow().getDecorView()));
    }

    /**
     * Depth-first search that returns the first WebView it meets, or null when the tree has none.
     */
    private static WebView find(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = find(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
