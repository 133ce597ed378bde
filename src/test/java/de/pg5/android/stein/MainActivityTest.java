/*
 * Tests MainActivity's WebView setup: the first URL it loads, its JavaScript settings and
 * interface, immersive mode on focus, and its WebViewClient, which serves bundled assets and sends
 * pages outside the game to an outside viewer. The client is taken from the shadow WebView and
 * called directly, with a proxied request for interception.
 */
package de.pg5.android.stein;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.InputStream;
import java.lang.reflect.Proxy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

  private MainActivity activity;
  private WebView webView;
  private WebViewClient client;

  @Before
  public void setUp() {
    // Only create() runs; the WebView, its client and the first load are already in place after
    // it.
    activity = Robolectric.buildActivity(MainActivity.class).create().get();
    webView = activity.findViewById(R.id.webView);
    client = Shadows.shadowOf(webView).getWebViewClient();
  }

  @Test
  public void startLoadsTheGameWithTheInterface() {
    assertEquals("https://localhost/?ref=androidclient&androidversion=" + BuildConfig.VERSION_NAME,
      Shadows.shadowOf(webView).getLastLoadedUrl());
    assertTrue(webView.getSettings().getJavaScriptEnabled());
    assertTrue(Shadows.shadowOf(webView).getJavascriptInterface("SteinAndroid") instanceof SteinWebAppInterface);
  }

  @Test
  public void gainingFocusHidesTheSystemUi() {
    View decor = activity.getWindow().getDecorView();
    activity.onWindowFocusChanged(false);
    assertEquals(0, decor.getSystemUiVisibility());
    activity.onWindowFocusChanged(true);
    assertEquals(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE,
      decor.getSystemUiVisibility());
  }

  private WebResourceResponse intercept(String url) {
    // The proxy answers every method call with the parsed Uri, so it serves as a request only
    // where getUrl is asked.
    WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
      new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> Uri.parse(url));
    return client.shouldInterceptRequest(webView, request);
  }

  @Test
  public void servesLocalAssetsForOurVersionOnly() throws Exception {
    byte[] asset;
    try (InputStream in = activity.getAssets().open("placeholder.txt")) {
      asset = in.readAllBytes();
    }
    for (String url : new String[] {"https://localhost/assets/placeholder.txt", "https://localhost/assets/placeholder.txt?v=0.3.16b"}) {
      WebResourceResponse response = intercept(url);
      assertEquals("text/plain", response.getMimeType());
      assertArrayEquals(asset, response.getData().readAllBytes());
    }
    // The stub loader matches on the path alone, so refusing v=0.3.15 while accepting v=0.3.16b
    // and no v comes from the client's own check.
    assertNull(intercept("https://localhost/assets/placeholder.txt?v=0.3.15"));
    // A missing asset must come back as null, not as a response without data.
    assertNull(intercept("https://localhost/assets/missing.txt"));
  }

  @Test
  public void gamePagesStayAndOthersOpenOutside() {
    assertFalse(client.shouldOverrideUrlLoading(webView, "https://localhost/game"));
    assertFalse(client.shouldOverrideUrlLoading(webView, "https://eu.stein.world/play"));
    // Other hosts and the tos and privacypolicy pages return true and must each start one
    // ACTION_VIEW intent for the same URL.
    for (String url : new String[] {"https://example.com/", "https://localhost/tos", "https://eu.stein.world/privacypolicy"}) {
      assertTrue(client.shouldOverrideUrlLoading(webView, url));
      Intent intent = Shadows.shadowOf(activity).getNextStartedActivity();
      assertEquals(Intent.ACTION_VIEW, intent.getAction());
      assertEquals(url, intent.getDataString());
    }
  }
}
