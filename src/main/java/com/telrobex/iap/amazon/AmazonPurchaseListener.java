/*
 * Connects the Amazon in-app purchasing callbacks to the native game layer through JniApp. Startup
 * runs as a chain: `init` requests user data, then `onUserDataResponse` asks for product data
 * through `fetchIapData`. Next, `onProductDataResponse` reports each product with a parsed micros
 * price and then enables purchases. Purchase and purchase-update responses record a pending
 * receipt in GameActivity, and a failed purchase triggers a purchase-updates request that rechecks
 * that record. Static fields share the latest user data, the product map and the request flags,
 * which the response handlers clear.
 */
package com.telrobex.iap.amazon;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;
import com.telrobex.JniApp;
import com.telrobex.app.GameActivity;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AmazonPurchaseListener implements PurchasingListener{
    /**
     * Replaced wholesale by each successful product-data response and left untouched by failed
     * ones.
     */
    public static Map<String, Product> amazonProducts;
    /**
     * Stays null until a successful user-data response; until then, product reports carry an empty
     * marketplace string.
     */
    public static UserData amazonUserData;
    /**
     * Both request flags are cleared at the top of their response handlers, whatever the response
     * status.
     */
    public static boolean isRequestingAmazonPurchase = false;
    public static boolean isRequestingAmazonPurchaseUpdates = false;
    /**
     * Fallback SKU for a failed purchase response that carries no receipt; every purchase response
     * resets it to null.
     */
    public static String amazonPurchaseIapSku = null;

    GameActivity gameActivity;

	public AmazonPurchaseListener(GameActivity gameActivity) {
        JniApp.log("Amazon: AmazonPurchaseListener ctor - IS_SANDBOX_MODE = " + PurchasingService.IS_SANDBOX_MODE);
        this.gameActivity = gameActivity;
	}

    /**
     * @param response PurchaseUpdatesResponse from `onPurchaseUpdatesResponse`.
     * @param cachedIap "Cached IAP" from GameActivity, in practice this will be the
     *        first uncompleted (and uncancelled) response we've recieved and cached earlier.
     */
    private static Receipt _findCachedAmazonReceiptInResponse(
        PurchaseUpdatesResponse response,
        GameActivity.CachedAmazonPurchaseData cachedIap
    ) {
        JniApp.log("Amazon: _findCachedAmazonReceiptInResponse");
        // Linear search by receipt ID; returns null when nothing matches, including when the
        // receipt list is empty.
        for (Receipt receipt: response.getReceipts()) {
            String receiptId = receipt.getReceiptId();
            if (receiptId.equals(cachedIap.receiptId)) {
                return receipt;
            }
        }
        return null;
    }

    /**
     * Looks through a response from `onPurchaseUpdatesResponse` and caches the first
     * receipt it finds that hasn't been canceled.
     *
     * @param response `PurchaseUpdatesResponse` from `onPurchaseUpdatesResponse`
     * @return Whether or not an uncancelled IAP was detected.
     */
    private boolean _cacheFirstReceiptInResponseIfAny(
        PurchaseUpdatesResponse response
    ){
        JniApp.log("Amazon: _cacheFirstReceiptInResponseIfAny");
        for (Receipt receipt : response.getReceipts()) {
            // Only the first uncancelled receipt in response order is cached, and any later ones
            // are ignored.
            if(!receipt.isCanceled()) {
                gameActivity.cacheAmazonPurchaseData(
                    receipt.getSku(),
                    receipt.getReceiptId(),
                    response.getUserData().getUserId());

                JniApp.log(String.format(
                    "Amazon: Cached an unfulfilled IAP so we'll try to fulfill it in the future:\n%s",
                    receipt.toString()));

                return true;
            }
        }
        JniApp.log("No uncancelled, unfulfilled IAPs reported - doing nothing.");
        return false;
    }

    /**
     * Logs a message for each cancelled receipt. Does not treat cancelled
     * receipts special-y in any other way.
     *
     * @param response The response returned by PurchasingService.getPurchaseUpdates().
     */
    private static void _reportCanceledReceipts(PurchaseUpdatesResponse response) {
        JniApp.log("Amazon: _reportCanceledReceipts");
        for (Receipt receipt : response.getReceipts()) {
            if(receipt.isCanceled()) {
                JniApp.log(String.format(
                    "Amazon: Received cancelled IAP in `onPurchaseUpdatesResponse`\nreceipt='%s'",
                    receipt.toString()
                ));
            }
        }
    }

    /**
     * Returns the number of receipts that are not cancelled.
     */
    private static int _numValidReceipts(PurchaseUpdatesResponse response) {
        // Counts receipts whose cancel flag is false, so an empty response gives 0.
        int result = 0;
        for(Receipt receipt : response.getReceipts()){
            if(!receipt.isCanceled()){
                result++;
            }
        }
        JniApp.log("Amazon: _numValidReceipts: " + Integer.toString(result));
        return result;
    }

    private void _validateCachedIap(
        PurchaseUpdatesResponse response,
        GameActivity.CachedAmazonPurchaseData cachedIap
    ){
        JniApp.log("Amazon: _validateCachedIap");
        // Three outcomes: a cancelled match is replaced, an uncancelled match is kept, and a
        // missing match is also kept.
        Receipt cachedReceipt = _findCachedAmazonReceiptInResponse(response, cachedIap);
        if(cachedReceipt != null){
            if(cachedReceipt.isCanceled()){
                JniApp.log(String.format(
                    "Amazon: Detected cached IAP that is cancelled, removing it.\nreceipt='%s'",
                    cachedReceipt.toString()));
                gameActivity.clearCachedPurchaseData();
                // After clearing, the rescan either caches another uncancelled receipt from the
                // same response or leaves nothing cached.
                _cacheFirstReceiptInResponseIfAny(response);
            }
            else {
                JniApp.log(String.format(
                    "Amazon: Detected cached IAP, doing nothing so it can complete when we next try to complete cached IAPs.\n%s",
                    cachedIap.toString()));
            }
        }
        else{
            JniApp.log(String.format(
                "Amazon: Detected cached IAP that is not listed in the `PurchaseUpdatesResponse` we've received. doing nothing so it can complete when we next try to complete cached IAPs.\n\n%s\n\nResponse:\n%s",
                cachedIap.toString(),
                response.toString()));
        }
    }

    /**
     * Gets the user's outstanding transactions.
     */
    @Override
    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
        // Cleared before the status check, so a failed response still ends the request.
        isRequestingAmazonPurchaseUpdates = false;
        JniApp.log("Amazon: onPurchaseUpdatesResponse:\n--------\n" + response.toString() + "\n--------");

        PurchaseUpdatesResponse.RequestStatus status = response.getRequestStatus();

        // Any status other than success returns here, leaving the cached purchase data unchanged.
        if (!status.equals(PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL)) {
            if (response.getUserData() != null) {
                JniApp.log(String.format(
                    "Amazon: onPurchaseUpdatesResponse - requeststatus: '%s'\nIAP info:\n%s",
                    status.toString(),
                    response.toString()));
            }
            else {
                JniApp.warn("Amazon: onPurchaseUpdatesResponse failed with null userId - this device might not be signed into an Amazon account (educated guess).");
            }

            return;
        }

        // Logging only; cancelled receipts are dealt with below, by the cached-receipt check and
        // the scan for the first uncancelled receipt.
        _reportCanceledReceipts(response);

        GameActivity.CachedAmazonPurchaseData cachedIap = gameActivity.getCachedAmazonPurchaseData();
        // Check an existing cached IAP against the response, otherwise cache the first
        // uncancelled receipt in it.
        if (gameActivity.cachedAmazonPurchaseDataExists(cachedIap)) {
            _validateCachedIap(response, cachedIap);
        }
        else {
            JniApp.log("Amazon: No cached IAP found");
            _cacheFirstReceiptInResponseIfAny(response);
        }
    }

    /**
     * Normalises the first price-like match to a dot decimal before parsing; for example
     * "$1,299.99" becomes "1299.99", giving 1299.99, and text with no match gives 0.0.
     */
    double extractPrice(String priceText, Pattern pattern) {
        Matcher matcher = pattern.matcher(priceText);
        double result = 0.0;

        if (matcher.find()) {
            String matchedPriceText = matcher.group();

            // Remove spaces
            if(matchedPriceText.contains(" ")) {
                // Whitespace can be part of the match (for example a trailing space in "12,99 €"),
                // so it is removed before parsing.
                matchedPriceText = matchedPriceText.replace(" ", "");
            }

            // Remove grouping separators
            if (matchedPriceText.contains(",")) {
                // With both a comma and a dot present, commas are treated as grouping separators,
                // so "1,299.99" becomes "1299.99".
                if (matchedPriceText.contains(".")) {
                    matchedPriceText = matchedPriceText.replace(",", "");
                }
                else {
                    // Without a dot, several commas are taken as grouping separators
                    // ("x,xxx,xxx") and a single comma as the decimal separator ("xxx,xx").
                    if(matchedPriceText.length() - matchedPriceText.replace(",", "").length() >= 2){
                        matchedPriceText = matchedPriceText.replace(",", "");
                    }
                    else{
                        matchedPriceText = matchedPriceText.replace(",", ".");
                    }
                }
            }

            // Parse the price found
            result = Double.parseDouble(matchedPriceText);
        }
        return result;
    }

    public static void fetchIapData() {
        // Copied into a set, so duplicate SKUs are requested only once.
        String[] tmpSkus = com.telrobex.JniApp.requestIapSkus();
        Set<String> skus = new HashSet<>();

        for (String sku : tmpSkus) {
            skus.add(sku);
        }

        JniApp.log("Amazon: call getProductData()");
        PurchasingService.getProductData(skus);
    }

    public static void init() {
        // Starts the startup chain; product data is requested only after the user-data callback
        // arrives.
        PurchasingService.getUserData();
    }

    @Override
    public void onProductDataResponse(ProductDataResponse response) {
        // Stays empty when no user data has arrived yet, and is then passed to the native side in
        // the currency position.
        String amazonUserDataMarketPlace = "";

        if (amazonUserData != null) {
            amazonUserDataMarketPlace = amazonUserData.getMarketplace();
        }

        switch (response.getRequestStatus()) {
            case SUCCESSFUL:
                for (final String sku : response.getUnavailableSkus()) {
                    JniApp.log("Amazon: Unavailable SKU:" + sku);
                }

                amazonProducts = response.getProductData();
                // Matches the first run that starts with a digit and continues over digits, dots,
                // commas and whitespace, so currency symbols around the number are skipped.
                Pattern pattern = Pattern.compile("(\\d+[[\\.,\\s]\\d+]*)");

                for (String key : amazonProducts.keySet()) {
                    Product product = amazonProducts.get(key);
                    String productSku = product.getSku();
                    String productType = product.getProductType().name();
                    String productPrice = product.getPrice();
                    // The country comes from the device locale, not from Amazon's user data.
                    String productCountry = gameActivity.getResources().getConfiguration().locale.getCountry();
                    int productMicrosPrice;
                    double price = extractPrice(product.getPrice(), pattern);

                    // Truncates toward zero: 1299.99 gives 1299990000, and a price above
                    // 2147.483647 exceeds int range, so Java's narrowing clamps it to
                    // Integer.MAX_VALUE.
                    productMicrosPrice = (int) (price * 1000000);
                    JniApp.log(String.format(
                        "Amazon: Product:\tTitle: %s\tID: %s\tType: %s\tCountry: %s\tCurrency: %s\tPrice: %s\tMicros Price: %s",
                        product.getTitle(),
                        productSku,
                        productType,
                        productCountry,
                        amazonUserDataMarketPlace,
                        productPrice,
                        productMicrosPrice));

                    // One native report per product, followed by a single completion call once the
                    // loop ends.
                    com.telrobex.JniApp.onProductSyncComplete(
                        productSku,
                        productType,
                        productCountry,
                        amazonUserDataMarketPlace,
                        productPrice,
                        productMicrosPrice);
                }
                com.telrobex.JniApp.onPlatformProductSyncComplete();
                // Purchases are enabled only on a successful response; FAILED and other statuses
                // neither report products nor enable purchases.
                com.telrobex.JniApp.enableInAppPurchases(true);
                break;
            case FAILED:
                JniApp.log("Amazon: ProductDataRequestStatus: FAILED");
                break;
            default:
                break;
        }
    }

    @Override
    public void onUserDataResponse(UserDataResponse response) {
        UserDataResponse.RequestStatus status = response.getRequestStatus();

        switch (status) {
        case SUCCESSFUL:
            // Stored only on success; FAILED and NOT_SUPPORTED keep any earlier value.
            amazonUserData = response.getUserData();
            JniApp.log("Amazon: onUserDataResponse userId - " + amazonUserData.getUserId());
            JniApp.log("Amazon: onUserDataResponse marketplace - " + amazonUserData.getMarketplace());
            break;

        case FAILED:
            JniApp.log("Amazon: onUserDataResponse FAILED");
            break;

        case NOT_SUPPORTED:
            JniApp.log("Amazon: onUserDataResponse NOT_SUPPORTED");
            break;

        default:
            break;
        }

        // Product data is requested whatever the user-data status, so products still load without
        // user data, just with an empty marketplace.
        fetchIapData();
    }

    @Override
    public void onPurchaseResponse(PurchaseResponse response) {
        // Cleared before the status check, so a failed purchase also ends the request.
        isRequestingAmazonPurchase = false;
        JniApp.log("Amazon: onPurchaseResponse:\n--------\n" + response.toString() + "\n--------");

        if (response.getRequestStatus().equals(PurchaseResponse.RequestStatus.SUCCESSFUL)) {
            JniApp.log("Amazon: onPurchaseResponse SUCCESSFUL");
            Receipt receipt = response.getReceipt();
            String sku = receipt.getSku();
            String id = receipt.getReceiptId();
            String userId = response.getUserData().getUserId();

            // The receipt is cached before the native side is told, so a later
            // `onPurchaseUpdatesResponse` can check it against Amazon's receipt list.
            gameActivity.cacheAmazonPurchaseData(sku, id, userId);

            JniApp.amazonInAppPurchaseComplete(sku, id, userId);
            amazonPurchaseIapSku = null;
        }
        else {
            JniApp.log("Amazon: onPurchaseResponse FAILURE");

            Receipt receipt = response.getReceipt();
            int error = 4;
            // A failed response may have no receipt, so the SKU saved when the purchase was
            // requested is reported instead.
            String sku = (receipt != null) ? receipt.getSku() : amazonPurchaseIapSku;
            amazonPurchaseIapSku = null;

            JniApp.reportPurchaseResult(sku, error);

            // Fetch the latest purchase updates from Amazon after a failed purchase.
            gameActivity.getAmazonPurchaseUpdates();
        }
    }
}
