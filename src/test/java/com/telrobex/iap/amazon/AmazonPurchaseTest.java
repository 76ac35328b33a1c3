/*
 * Tests the Amazon purchase flow against the stubbed PurchasingService, which answers on the main
 * looper with only what each test put in. Starting the game syncs products to the engine, and a
 * purchase reports either its result or its completion to the engine. A paid receipt is cached,
 * and a later activity or a purchase-updates answer reads or replaces it. Each test idles the
 * looper after a request before checking engineCalls.
 */
package com.telrobex.iap.amazon;

import static com.telrobex.app.GameTest.engineCalls;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.ProductType;
import com.telrobex.app.GameActivity;
import com.telrobex.app.GameTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class AmazonPurchaseTest {

  private static final String SMALL = "com.rallavel.rpgpuzzle.gems_small";
  private static final String LARGE = "com.rallavel.rpgpuzzle.gems_large";

  @Before
  public void emptyStoreAndCache() {
    // The store stub's state is static and the purchase cache persists, so both must be cleared or
    // one test's purchases would leak into the next.
    PurchasingService.reset();
    RuntimeEnvironment.getApplication().getSharedPreferences("tacoAmazonPurchase", Context.MODE_PRIVATE)
        .edit().clear().commit();
  }

  /** Lets the store's answers arrive. */
  private static void answer() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static GameActivity startTheGame() {
    GameActivity activity = GameTest.start();
    // Idling here lets the store answer the requests the game makes while starting.
    answer();
    return activity;
  }

  @Test
  public void productsReachTheEngineWithTheirPricesInMicros() {
    PurchasingService.addUser("user-1", "US");
    PurchasingService.addProduct(SMALL, ProductType.CONSUMABLE, "Gems", "$4.99");
    PurchasingService.addProduct(LARGE, ProductType.CONSUMABLE, "Chest", "12,99 €");
    startTheGame();
    List<String> calls = engineCalls();
    int small = calls.indexOf("onProductSyncComplete(" + SMALL + ", CONSUMABLE, US, US, $4.99, 4990000)");
    // Micros are the price times a million, read from the store's text: $4.99 gives 4990000, and
    // 12,99 € reads the comma as a decimal point, giving 12990000.
    int large = calls.indexOf("onProductSyncComplete(" + LARGE + ", CONSUMABLE, US, US, 12,99 €, 12990000)");
    int done = calls.indexOf("onPlatformProductSyncComplete()");
    assertTrue(small >= 0 && large >= 0 && done > Math.max(small, large));
    assertEquals("enableInAppPurchases(true)", calls.get(done + 1));
  }

  @Test
  public void anUnpaidPurchaseReportsResultFourAndFetchesUpdates() {
    GameActivity activity = startTheGame();
    activity.requestAmazonPurchase(SMALL);
    assertTrue(AmazonPurchaseListener.isRequestingAmazonPurchase);
    answer();
    assertTrue(engineCalls().contains("reportPurchaseResult(" + SMALL + ", 4)"));
    assertTrue(engineCalls().stream().anyMatch(call -> call.startsWith("Amazon: onPurchaseUpdatesResponse:")));
    assertFalse(AmazonPurchaseListener.isRequestingAmazonPurchase);
    assertFalse(AmazonPurchaseListener.isRequestingAmazonPurchaseUpdates);
    // With no user and nothing marked paid, the stub purchase fails, which the engine hears as
    // result 4, and nothing is cached.
    assertFalse(activity.cachedAmazonPurchaseDataExists(activity.getCachedAmazonPurchaseData()));
  }

  @Test
  public void aPaidPurchaseIsCachedAcrossActivitiesAndToldToTheEngine() {
    PurchasingService.addUser("user-1", "US");
    PurchasingService.markPaid(SMALL);
    GameActivity activity = startTheGame();
    activity.requestAmazonPurchase(SMALL);
    answer();
    assertTrue(engineCalls().contains("amazonInAppPurchaseComplete(" + SMALL + ", receipt-1, user-1)"));
    // A fresh activity reads the cached receipt back, so the cache outlives the activity that
    // wrote it.
    GameActivity.CachedAmazonPurchaseData cached = startTheGame().getCachedAmazonPurchaseData();
    assertEquals(SMALL, cached.sku);
    assertEquals("receipt-1", cached.receiptId);
    assertEquals("user-1", cached.userId);
  }

  @Test
  public void aCancelledCachedReceiptIsReplacedByTheFirstUncancelledOne() {
    PurchasingService.addUser("user-1", "US");
    PurchasingService.markPaid(SMALL);
    PurchasingService.markPaid(LARGE);
    GameActivity activity = startTheGame();
    activity.requestAmazonPurchase(SMALL);
    answer();
    activity.requestAmazonPurchase(LARGE);
    answer();
    assertEquals("receipt-2", activity.getCachedAmazonPurchaseData().receiptId);

    // Cancelling the newer receipt and fetching updates makes the cache fall back to receipt-1,
    // the one still uncancelled.
    PurchasingService.cancelReceipt("receipt-2");
    activity.getAmazonPurchaseUpdates();
    answer();
    assertEquals("receipt-1", activity.getCachedAmazonPurchaseData().receiptId);
    assertEquals(SMALL, activity.getCachedAmazonPurchaseData().sku);
  }

  @Test
  public void pricesAreReadWithGroupingCommasDecimalCommasAndSpaces() {
    AmazonPurchaseListener listener = new AmazonPurchaseListener(GameTest.start());
    Pattern pattern = Pattern.compile("(\\d+[[\\.,\\s]\\d+]*)");
    assertEquals(1234.56, listener.extractPrice("US$1,234.56", pattern), 1e-9);
    assertEquals(1234567, listener.extractPrice("1,234,567 ₫", pattern), 1e-9);
    // Here a space groups thousands and the comma is the decimal point, so 1 234,50 gives 1234.5;
    // with no digits, as in Free, the price is 0.
    assertEquals(1234.5, listener.extractPrice("1 234,50 zł", pattern), 1e-9);
    assertEquals(0, listener.extractPrice("Free", pattern), 0);
  }
}
