// Stand-in for the Amazon Appstore SDK's model: the answer to purchase.
package com.amazon.device.iap.model;

public final class PurchaseResponse {

  public enum RequestStatus { SUCCESSFUL, FAILED }

  private final RequestStatus requestStatus;
  private final UserData userData;
  private final Receipt receipt;

  public PurchaseResponse(RequestStatus requestStatus, UserData userData, Receipt receipt) {
    this.requestStatus = requestStatus;
    this.userData = userData;
    this.receipt = receipt;
  }

  public RequestStatus getRequestStatus() {
    return requestStatus;
  }

  public UserData getUserData() {
    return userData;
  }

  /** Null when the purchase failed. */
  public Receipt getReceipt() {
    return receipt;
  }
}
