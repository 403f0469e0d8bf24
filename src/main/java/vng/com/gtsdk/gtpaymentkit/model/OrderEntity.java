package vng.com.gtsdk.gtpaymentkit.model;

/**
 * An order made by the billing server; its number goes with the purchase and the receipt.
 */
public class OrderEntity {
    /**
     * A long, so order numbers beyond int's range fit.
     */
    public long orderNumber;
}
