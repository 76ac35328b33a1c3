// Stand-in for the Amazon Appstore SDK's model: one product, its price as the store writes it.
package com.amazon.device.iap.model;

public final class Product {

  private final String sku;
  private final ProductType productType;
  private final String title;
  private final String price;

  public Product(String sku, ProductType productType, String title, String price) {
    this.sku = sku;
    this.productType = productType;
    this.title = title;
    this.price = price;
  }

  public String getSku() {
    return sku;
  }

  public ProductType getProductType() {
    return productType;
  }

  public String getTitle() {
    return title;
  }

  public String getPrice() {
    return price;
  }
}
