/*
 * Stand-in for the legacy Play in-app billing service interface (IAB v3), which no registry reached
 * here serves. Billing is not rebuilt: only the members this app calls, and every call answers
 * BILLING_UNAVAILABLE (3) with no details and no buy intent, so the app stays unpaid. No Play
 * Store is present here, so binding to the service finds nothing in the first place.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {

    int BILLING_UNAVAILABLE = 3;

    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
            throws RemoteException;

    abstract class Stub extends Binder implements IInAppBillingService {

        public static IInAppBillingService asInterface(final IBinder binder) {
            if (binder == null)
                return null;
            return new IInAppBillingService() {
                public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
                    return unavailable();
                }

                public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                                           String developerPayload) {
                    return unavailable();
                }

                public IBinder asBinder() {
                    return binder;
                }
            };
        }

        private static Bundle unavailable() {
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", BILLING_UNAVAILABLE);
            return answer;
        }
    }
}
