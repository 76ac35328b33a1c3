// Stand-in for the Amazon Appstore's in-app purchasing service, which is not rebuilt here. It
// answers the registered listener on the main thread, as the store would, from what a test's own
// calls put in and from nothing else. With nothing put in there is no signed-in user, no product,
// and every purchase fails with no receipt: nothing is ever paid for.
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class PurchasingService {

  /** No real store is behind this stand-in. */
  public static final boolean IS_SANDBOX_MODE = true;

  private static PurchasingListener listener;
  private static UserData user;
  private static final Map<String, Product> products = new HashMap<>();
  private static final Set<String> paidSkus = new HashSet<>();
  private static final List<Receipt> receipts = new ArrayList<>();

  private PurchasingService() {
  }

  public static void registerListener(Context context, PurchasingListener purchasingListener) {
    listener = purchasingListener;
  }

  public static void getUserData() {
    UserDataResponse response = new UserDataResponse(
        user != null ? UserDataResponse.RequestStatus.SUCCESSFUL : UserDataResponse.RequestStatus.FAILED, user);
    answer(() -> listener.onUserDataResponse(response));
  }

  /** Every SKU that no test has added is unavailable. */
  public static void getProductData(Set<String> skus) {
    Map<String, Product> found = new HashMap<>();
    Set<String> unavailable = new HashSet<>();
    for (String sku : skus) {
      if (products.containsKey(sku)) {
        found.put(sku, products.get(sku));
      } else {
        unavailable.add(sku);
      }
    }
    ProductDataResponse response =
        new ProductDataResponse(ProductDataResponse.RequestStatus.SUCCESSFUL, found, unavailable);
    answer(() -> listener.onProductDataResponse(response));
  }

  /** Succeeds, with a new receipt, only for a signed-in user and a SKU that a test marked paid. */
  public static void purchase(String sku) {
    Receipt receipt = null;
    if (user != null && paidSkus.remove(sku)) {
      receipt = new Receipt("receipt-" + (receipts.size() + 1), sku, false);
      receipts.add(receipt);
    }
    PurchaseResponse response = new PurchaseResponse(receipt != null
        ? PurchaseResponse.RequestStatus.SUCCESSFUL : PurchaseResponse.RequestStatus.FAILED, user, receipt);
    answer(() -> listener.onPurchaseResponse(response));
  }

  /** Lists every receipt made so far. */
  public static void getPurchaseUpdates(boolean reset) {
    PurchaseUpdatesResponse response = new PurchaseUpdatesResponse(user != null
        ? PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL : PurchaseUpdatesResponse.RequestStatus.FAILED,
        user, new ArrayList<>(receipts));
    answer(() -> listener.onPurchaseUpdatesResponse(response));
  }

  private static void answer(Runnable response) {
    new Handler(Looper.getMainLooper()).post(response);
  }

  // What a test puts in. Nothing else calls these.

  public static void addUser(String userId, String marketplace) {
    user = new UserData(userId, marketplace);
  }

  public static void addProduct(String sku, ProductType type, String title, String price) {
    products.put(sku, new Product(sku, type, title, price));
  }

  /** The next purchase of this SKU succeeds. */
  public static void markPaid(String sku) {
    paidSkus.add(sku);
  }

  public static void cancelReceipt(String receiptId) {
    receipts.replaceAll(r -> r.getReceiptId().equals(receiptId) ? new Receipt(receiptId, r.getSku(), true) : r);
  }

  /** Back to nothing put in. */
  public static void reset() {
    user = null;
    products.clear();
    paidSkus.clear();
    receipts.clear();
  }
}
