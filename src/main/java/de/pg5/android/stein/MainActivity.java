/*
 * Hosts a full-screen WebView that loads the stein_url page, serves bundled assets to it and
 * connects it to Play billing. onCreate builds the billing client, starts its connection and sets
 * up the WebView, exposing a SteinWebAppInterface as the SteinAndroid JavaScript object; the page
 * then calls querySkus, startPurchaseFlow and consumePurchase through that object. Billing
 * callbacks answer by evaluating page functions such as addPlayStoreSku, playStorePurchaseSuccess
 * and playStorePurchaseFailed on the UI thread. skuDetailsList is the shared state:
 * onSkuDetailsResponse fills it, querySkus reads it to skip another query, and startPurchaseFlow
 * reads it to find the SkuDetails a purchase needs, so a query must succeed before any purchase
 * can start.
 */
package de.pg5.android.stein;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.webkit.WebViewAssetLoader;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

/**
 * Main class for STEIN Android application
 *
 * Set up billing, load webview etc.
 **/
public class MainActivity extends AppCompatActivity implements PurchasesUpdatedListener, BillingClientStateListener, SkuDetailsResponseListener, ConsumeResponseListener {

  private BillingClient billingClient;
  /**
   * Copy-on-write because billing callbacks append to it while querySkus and startPurchaseFlow,
   * reached from JavaScript bridge calls on another thread, iterate it; the shown code only adds
   * entries and never removes them.
   */
  private List<SkuDetails> skuDetailsList = new CopyOnWriteArrayList<>();
  /**
   * Set once in onCreate and read by SteinWebViewClient at request time, so it must exist before
   * loadUrl starts fetching.
   */
  private WebViewAssetLoader assetLoader;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // set up and start google play billing
    billingClient = BillingClient.newBuilder(this).setListener(this).enablePendingPurchases().build();
    // The connection completes asynchronously; until it does, getBillingAvailable reports false
    // and billing calls cannot succeed.
    billingClient.startConnection(this);

    // set content view
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    // requestWindowFeature above takes effect only because it runs before this call, which
    // installs the content.
    setContentView(R.layout.activity_main);

    // Requests to the host of stein_url whose path starts with /assets/ are answered from the
    // app's bundled asset files instead of the network.
    assetLoader = new WebViewAssetLoader.Builder()
      .setDomain(Uri.parse(getString(R.string.stein_url)).getHost()).addPathHandler("/assets/", new WebViewAssetLoader.AssetsPathHandler(this)).build();

    WebView wv = findViewById(R.id.webView);
    wv.setWebViewClient(new SteinWebViewClient());
    WebSettings webSettings = wv.getSettings();
    webSettings.setUseWideViewPort(true);
    webSettings.setJavaScriptEnabled(true);
    // The bridge gets this WebView so its UDP reader can push received messages back into the
    // page.
    wv.addJavascriptInterface(new SteinWebAppInterface(this, wv), "SteinAndroid");
    wv.setWebContentsDebuggingEnabled(true);

    // The two query parameters tell the page it runs inside this client and which build, e.g.
    // androidversion=0.3.16b.
    Uri.Builder builder = Uri.parse(getString(R.string.stein_url)).buildUpon();
    builder.appendQueryParameter("ref", "androidclient");
    builder.appendQueryParameter("androidversion", BuildConfig.VERSION_NAME);

    wv.loadUrl(builder.build().toString());
  }

  @Override
  public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
    // Each purchase is reported separately with its SKU and token; any non-OK code, user
    // cancellation included, or a null list takes the failure branch.
    if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
      WebView wv = findViewById(R.id.webView);
      for (Purchase purchase : list) {
        // run on UI thread is required to call android.webkit.WebView.evaluateJavascript
        runOnUiThread(() -> wv.evaluateJavascript(String.format("playStorePurchaseSuccess('%s', '%s')", purchase.getSku(), purchase.getPurchaseToken()), null));
      }
    } else {
      WebView wv = findViewById(R.id.webView);
      // run on UI thread is required to call android.webkit.WebView.evaluateJavascript
      runOnUiThread(() -> wv.evaluateJavascript("playStorePurchaseFailed()", null));
    }
  }

  /**
   * Consumption results are dropped, so the page gets no callback telling it whether
   * consumePurchase succeeded.
   */
  @Override
  public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
  }

  /**
   * The setup result is not forwarded; the page learns readiness only by calling
   * getBillingAvailable.
   */
  @Override
  public void onBillingSetupFinished(BillingResult billingResult) {
  }

  /**
   * Each disconnect triggers exactly one new connection attempt, keeping billingClient usable
   * after the service drops.
   */
  @Override
  public void onBillingServiceDisconnected() {
    // restart
    billingClient.startConnection(this);
  }

  /**
   * SKU data reaches the page only through addPlayStoreSku calls, never as a return value. When
   * anything is cached, the skus argument is ignored and the cached set is replayed, so a later
   * call with other SKUs gets the first set back.
   */
  public void querySkus(List<String> skus) {

    if (skuDetailsList.size() > 0) {
      WebView wv = findViewById(R.id.webView);
      for (SkuDetails skuDetail : skuDetailsList) {
        // run on UI thread is required to call android.webkit.WebView.evaluateJavascript
        runOnUiThread(() -> wv.evaluateJavascript(String.format("addPlayStoreSku('%s', '%s')", skuDetail.getSku(), skuDetail.getPrice()), null));
      }
    } else {
      ArrayList<String> skuList = new ArrayList<>(skus);
      // INAPP limits the lookup to one-time products.
      SkuDetailsParams params = SkuDetailsParams.newBuilder()
        .setSkusList(skuList)
        .setType(BillingClient.SkuType.INAPP)
        .build();
      // Results arrive in onSkuDetailsResponse, since this activity is the listener.
      billingClient.querySkuDetailsAsync(params, this);
    }
  }

  /**
   * Only SKUs cached by an earlier successful query can be bought; an unknown SKU, or any call
   * before the query answers, gets playStorePurchaseFailed at once. On a match the launch is
   * posted and the method returns, so the outcome arrives later through onPurchasesUpdated.
   */
  public void startPurchaseFlow(String skuString) {
    WebView wv = findViewById(R.id.webView);
    for (SkuDetails skuDetail : this.skuDetailsList) {
      if(skuDetail.getSku().equals(skuString)) {
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetail).build();
        // the billing flow must be launched on the UI thread
        runOnUiThread(() -> {
          BillingResult billingResult = this.billingClient.launchBillingFlow(this, billingFlowParams);
          if(billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            // Only a failure to launch is reported here; once the flow is showing, its result
            // comes through onPurchasesUpdated.
            runOnUiThread(() -> wv.evaluateJavascript("playStorePurchaseFailed()", null));
          }
        });
        return;
      }
    }
    runOnUiThread(() -> wv.evaluateJavascript("playStorePurchaseFailed()", null));
  }

  /**
   * False covers both a client not yet built and one whose connection has not finished or has
   * dropped.
   */
  public Boolean getBillingAvailable() {
    if (billingClient != null) {
      return billingClient.isReady();
    }
    return false;
  }

  /**
   * Consuming lets the same in-app product be bought again; the outcome goes to onConsumeResponse,
   * which ignores it.
   */
  public void consumePurchase(String purchaseToken) {

    ConsumeParams consumeParams =  ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();

    this.billingClient.consumeAsync(consumeParams, this);
  }

  @Override
  public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
    if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
      // Caching before notifying lets startPurchaseFlow find these SKUs; a failed query caches
      // nothing, so the next querySkus call queries again.
      this.skuDetailsList.addAll(list);
      WebView wv = findViewById(R.id.webView);
      // Example: a detail with SKU coins and price 0.99 becomes the call addPlayStoreSku('coins',
      // '0.99') in the page.
      for (SkuDetails skuDetail : list) {
        // run on UI thread is required to call android.webkit.WebView.evaluateJavascript
        runOnUiThread(() -> wv.evaluateJavascript(String.format("addPlayStoreSku('%s', '%s')", skuDetail.getSku(), skuDetail.getPrice()), null));
      }
    }
  }

  private void hideSystemUI() {
    // Non-sticky immersive mode: an edge swipe brings the bars back and clears these flags, which
    // stay cleared until onWindowFocusChanged reapplies them.
    getWindow().getDecorView().setSystemUiVisibility(
      View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        | View.SYSTEM_UI_FLAG_FULLSCREEN
        | View.SYSTEM_UI_FLAG_IMMERSIVE);
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    // Reapplying on every focus gain restores full screen after dialogs such as the billing flow.
    if (hasFocus) {
      hideSystemUI();
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
  }

  /**
   * Decides which navigations stay inside the WebView and which go to other apps, and answers
   * requests from bundled assets; it reads getString from the activity when built, so it is
   * created only once onCreate has run.
   */
  private class SteinWebViewClient extends WebViewClient {

    /**
     * Each pattern must match the whole host, since matches() is used; the third accepts its
     * domain itself or any host that ends in a dot followed by that domain, but not a host that
     * merely ends in the same letters.
     */
    List<Pattern> whiteList = Arrays.asList(
      Pattern.compile("checkout\\.stripe\\.com"),
      Pattern.compile(Uri.parse(getString(R.string.stein_url)).getHost()),
      Pattern.compile("(.*\\.)?stein\\.world")
    );

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
      // serve local assets for requests without a version or with our version number
      String version = request.getUrl().getQueryParameter("v");
      // Example: an asset requested without v or with v=0.3.16b is tried locally, while v=0.3.15
      // goes to the network. A null response, or one without data (no such bundled file), falls
      // back to normal loading.
      if(version == null || BuildConfig.VERSION_NAME.equals(version)) {
        WebResourceResponse ret = assetLoader.shouldInterceptRequest(request.getUrl());
        if(ret != null && ret.getData() != null) {
          return ret;
        }
      }
      return super.shouldInterceptRequest(view, request);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      Uri uri = Uri.parse(url);
      String host = uri.getHost();
      String path = uri.getPath();
      if(isWhitelistedHost(host) && isWhitelistedPath(path)) {
        return false;
      }
      // Otherwise allow the OS to handle it
      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
      startActivity(intent);
      return true;
    }

    private boolean isWhitelistedHost(String host) {
      // A URL without a host counts as not allowed and is handed to another app.
      if(host == null) {
        return false;
      }
      for(Pattern whitelistItem : whiteList) {
        if(whitelistItem.matcher(host).matches()) {
          return true;
        }
      }
      return false;
    }

    private boolean isWhitelistedPath(String path) {
      // Paths are compared exactly, so /tos leaves the app while /tos/ or /TOS stays, and a null
      // path passes.
      if("/tos".equals(path)) {
        return false;
      }
      if("/tos_de".equals(path)) {
        return false;
      }
      if("/roc".equals(path)) {
       return false;
      }
      if("/privacypolicy".equals(path)) {
        return false;
      }
      if("/presskit".equals(path)) {
        return false;
      }
      if("/pressrelease".equals(path)) {
        return false;
      }
      if("/credits".equals(path)) {
        return false;
      }
      if("/imprint".equals(path)) {
        return false;
      }
      return true;
    }
  }

}
