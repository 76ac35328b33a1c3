// Stand-in for the Amazon Appstore SDK's model: the kinds of product.
package com.amazon.device.iap.model;

public enum ProductType { CONSUMABLE, ENTITLED, SUBSCRIPTION }
