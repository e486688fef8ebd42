/*
 * Groups the SDK's callback interfaces and the Error codes they report; Gtv3 keeps the login and
 * billing callbacks in static fields and hands PermissionResult to HelperActivity.
 */
package ixrelio;

/**
 * 自定義的callback interface
 */
public class GtCallback {

    /**
     * Reported through the error methods of LoginEnd and GoogleBillingEnd; Gtv3 itself sends
     * GOOGLE_IS_TRADING and GOOGLE_NOT_SUPPORT.
     */
    public static enum  Error{
        SERVER_ERROR,
        NO_ANDROID_PERMISSION,
        FB_NO_PERMISSION,
        FB_USER_CANCEL,
        FB_RETURN_ERROR,
        GET_FB_UID_FAIL,
        INVALID_PAY_INFO,
        NO_PRODUCT,
        GOOGLE_NOT_SUPPORT,
        ERR_GOOGLE_BILLING_FAILURE,
        READ_RETURNED_ERROR,
        GOOGLE_IS_TRADING
    }

    public interface LoginEnd {
        void success(String sc_id, String email);
        void error(Error err);
    }
    public interface APKBillingEnd {
        void success();
    }
    public interface GoogleBillingEnd {
        void success(String purchaseData, String signature);
        void error(Error err);
    }
    public interface PermissionResult {
        String getRationale();
        void granted();
        void denied();
    }

}
