// Stand-in for the Amazon Appstore SDK's model: the receipt of one purchase.
package com.amazon.device.iap.model;

/**
 * Unlike the SDK's receipt, this has no product type or dates.
 */
public final class Receipt {

  private final String receiptId;
  private final String sku;
  private final boolean canceled;

  public Receipt(String receiptId, String sku, boolean canceled) {
    this.receiptId = receiptId;
    this.sku = sku;
    this.canceled = canceled;
  }

  public String getReceiptId() {
    return receiptId;
  }

  public String getSku() {
    return sku;
  }

  public boolean isCanceled() {
    return canceled;
  }

  @Override
  public String toString() {
    return "Receipt(receiptId=" + receiptId + ", sku=" + sku + ", canceled=" + canceled + ")";
  }
}
