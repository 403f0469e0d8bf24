/*
 * Integer result codes for payment outcomes: Success and Duplicated are positive, and all other
 * codes are negative.
 */
package vng.com.gtsdk.gtpaymentkit.helper;

public interface PaymentResonspeCode {
    int Success = 1;
    int ErrorWrongData = -1;
    int ErrorWrongSig = -2;
    int Duplicated = 2;
    int ErrorSystem = -503;
    int MaintenanceSystem = -8;
    int PayIAPError = -70;
}
