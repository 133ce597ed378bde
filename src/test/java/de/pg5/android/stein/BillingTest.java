/*
 * Tests the billing path reached through the SteinAndroid JavaScript interface of the activity's
 * WebView, with the stub BillingClient behind it. Each call runs on its own thread, then the
 * scripts evaluated on the main looper are collected, so each test compares the exact page
 * callbacks.
 */
package de.pg5.android.stein;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.webkit.WebView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {

  private MainActivity activity;
  private WebView webView;
  private SteinWebAppInterface page;

  @Before
  public void setUp() {
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    webView = activity.findViewById(R.id.webView);
    page = (SteinWebAppInterface) Shadows.shadowOf(webView).getJavascriptInterface("SteinAndroid");
  }

  /** Calls the interface from another thread, as the page's bridge does, and gives what the page got. */
  private List<String> pageCalls(Runnable call) throws InterruptedException {
    // Joining the thread first means every task the call posted is queued before the loop drains
    // the main looper one task at a time, recording the latest script after each.
    Thread bridge = new Thread(call);
    bridge.start();
    bridge.join();
    List<String> calls = new ArrayList<>();
    ShadowLooper looper = Shadows.shadowOf(Looper.getMainLooper());
    while (!looper.isIdle()) {
      looper.runOneTask();
      calls.add(Shadows.shadowOf(webView).getLastEvaluatedJavascript());
    }
    return calls;
  }

  @Test
  public void billingIsAvailableOnceStarted() {
    assertTrue(page.getBillingAvailable());
  }

  @Test
  public void querySkusListsKnownSkusAndKeepsThem() throws Exception {
    List<String> listed = Arrays.asList("addPlayStoreSku('gems_small', '0,99 €')", "addPlayStoreSku('gems_large', '4,99 €')");
    assertEquals(listed, pageCalls(() -> page.querySkus("gems_small,gems_large,unknown")));
    // A second query for gems_small alone still lists both, so SKUs found earlier are kept and
    // listed again.
    assertEquals(listed, pageCalls(() -> page.querySkus("gems_small")));
  }

  @Test
  public void purchaseFlowFailsUnpaidAndForUnlistedSkus() throws Exception {
    pageCalls(() -> page.querySkus("gems_small"));
    assertEquals(Arrays.asList("playStorePurchaseFailed()"), pageCalls(() -> page.startPurchaseFlow("gems_small")));
    // gems_large was never queried in this test, so it is refused; gems_small is listed but fails
    // too, because the stub reports USER_CANCELED for every flow.
    assertEquals(Arrays.asList("playStorePurchaseFailed()"), pageCalls(() -> page.startPurchaseFlow("gems_large")));
  }

  @Test
  public void paidPurchaseReachesThePage() throws Exception {
    BillingResult ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
    // The stub Purchase reads only productId and purchaseToken from this JSON, so an empty
    // signature is enough.
    Purchase purchase = new Purchase("{\"productId\":\"gems_small\",\"purchaseToken\":\"token-1\"}", "");
    assertEquals(Arrays.asList("playStorePurchaseSuccess('gems_small', 'token-1')"),
      pageCalls(() -> activity.onPurchasesUpdated(ok, Arrays.asList(purchase))));
  }
}
