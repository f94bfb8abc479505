/*
 * Stand-in for the Play Store's in-app billing service contract (billing API v3). In an app this
 * interface is generated from IInAppBillingService.aidl; here it is a plain Java interface, and
 * its nested Stub stands in for the AIDL-generated one, keeping only the descriptor, the local
 * binder and asInterface. A binder with no local interface (nothing answered the bind, or the test
 * host handed over a null binder) gets StandInBillingService, the stand-in store that answers
 * unpaid.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {

    /**
     * Returns RESULT_OK (0) when the given API version and item type ("inapp" or "subs") are
     * supported for the package.
     */
    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    /**
     * skusBundle holds the SKUs under "ITEM_ID_LIST". The answer holds "RESPONSE_CODE" and, on
     * success, the JSON details of each known SKU under "DETAILS_LIST".
     */
    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    /**
     * The answer holds "RESPONSE_CODE" and, on success, a PendingIntent under "BUY_INTENT" whose
     * activity result carries "RESPONSE_CODE", "INAPP_PURCHASE_DATA" and "INAPP_DATA_SIGNATURE".
     */
    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    /**
     * The answer holds "RESPONSE_CODE", the owned items under "INAPP_PURCHASE_ITEM_LIST",
     * "INAPP_PURCHASE_DATA_LIST" and "INAPP_DATA_SIGNATURE_LIST", and "INAPP_CONTINUATION_TOKEN"
     * when more pages follow.
     */
    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    /**
     * Local-side binder of the service, as the AIDL compiler would generate it: an implementation
     * extending Stub is its own binder, so binding it hands the caller that implementation.
     */
    abstract class Stub extends Binder implements IInAppBillingService {
        public static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * The binder's own local interface when it carries one, otherwise the unpaid stand-in
         * store.
         */
        public static IInAppBillingService asInterface(IBinder obj) {
            if (obj != null) {
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                if (iin instanceof IInAppBillingService) {
                    return (IInAppBillingService) iin;
                }
            }
            return new StandInBillingService();
        }
    }
}
