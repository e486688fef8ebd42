/*
 * Stand-in for the store's in-app billing (version 3) AIDL interface, written as plain Java with
 * only the calls the SDK makes. No service answers it in the program, so billing is unavailable
 * unless a test registers a Stub for the bind intent.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {

    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
            throws RemoteException;

    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    abstract class Stub extends Binder implements IInAppBillingService {
        static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";
        // Codes follow the order of the store's interface; FIRST_CALL_TRANSACTION + 1 is
        // getSkuDetails, which is not declared here.
        static final int TRANSACTION_isBillingSupported = FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_getBuyIntent = FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_getPurchases = FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_consumePurchase = FIRST_CALL_TRANSACTION + 4;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the local implementation when the binder lives in this process, otherwise a
         * proxy that marshals the calls over transact().
         */
        public static IInAppBillingService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IInAppBillingService) {
                return (IInAppBillingService) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_isBillingSupported: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = isBillingSupported(data.readInt(), data.readString(), data.readString());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getBuyIntent: {
                    data.enforceInterface(DESCRIPTOR);
                    Bundle result = getBuyIntent(data.readInt(), data.readString(), data.readString(),
                            data.readString(), data.readString());
                    reply.writeNoException();
                    writeBundle(reply, result);
                    return true;
                }
                case TRANSACTION_getPurchases: {
                    data.enforceInterface(DESCRIPTOR);
                    Bundle result = getPurchases(data.readInt(), data.readString(), data.readString(),
                            data.readString());
                    reply.writeNoException();
                    writeBundle(reply, result);
                    return true;
                }
                case TRANSACTION_consumePurchase: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = consumePurchase(data.readInt(), data.readString(), data.readString());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                // Code FIRST_CALL_TRANSACTION + 1, which is getSkuDetails in the store's
                // interface, lands here. Binder's default returns false for it, so a caller's
                // transact reports that the call was not handled, whereas the store's own
                // generated Stub would dispatch it to getSkuDetails.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static void writeBundle(Parcel reply, Bundle bundle) {
            if (bundle != null) {
                reply.writeInt(1);
                bundle.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
            } else {
                reply.writeInt(0);
            }
        }

        private static class Proxy implements IInAppBillingService {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException {
                Parcel data = request(apiVersion, packageName);
                data.writeString(type);
                return readInt(call(TRANSACTION_isBillingSupported, data));
            }

            @Override
            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                    String developerPayload) throws RemoteException {
                Parcel data = request(apiVersion, packageName);
                data.writeString(sku);
                data.writeString(type);
                data.writeString(developerPayload);
                return readBundle(call(TRANSACTION_getBuyIntent, data));
            }

            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type,
                    String continuationToken) throws RemoteException {
                Parcel data = request(apiVersion, packageName);
                data.writeString(type);
                data.writeString(continuationToken);
                return readBundle(call(TRANSACTION_getPurchases, data));
            }

            @Override
            public int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException {
                Parcel data = request(apiVersion, packageName);
                data.writeString(purchaseToken);
                return readInt(call(TRANSACTION_consumePurchase, data));
            }

            private static Parcel request(int apiVersion, String packageName) {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeInt(apiVersion);
                data.writeString(packageName);
                return data;
            }

            /**
             * Sends the request and returns the reply positioned after the exception header; the
             * request is always recycled, the reply only when the call fails.
             */
            private Parcel call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply;
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
            }

            private static int readInt(Parcel reply) {
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            private static Bundle readBundle(Parcel reply) {
                try {
                    return reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                }
            }
        }
    }
}
