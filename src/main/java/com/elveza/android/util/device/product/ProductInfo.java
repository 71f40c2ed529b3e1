package com.elveza.android.util.device.product;

/**
 * The product name the app reports to its services.
 */
public class ProductInfo {

    public static final String PRODUCT = "StockWay";
}
