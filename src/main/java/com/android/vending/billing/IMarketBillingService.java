/*
 * Carries one call, sendBillingRequest, across a Binder. Proxy writes the interface token, a 1 or
 * 0 presence flag and the request Bundle into a Parcel, then transacts. Stub.onTransact checks the
 * token and reads the same layout. It calls the implementation, then writes an exception marker, a
 * flag and the result. asInterface picks between the two, so a caller in the service's own process
 * gets the object itself and skips parceling. Both sides must keep the same write order, or the
 * reader takes the flag for part of the Bundle.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The Market's in-app billing service interface (version 2), as the AIDL compiler would produce it
 * from {@code interface IMarketBillingService { Bundle sendBillingRequest(in Bundle bundle); }}.
 */
public interface IMarketBillingService extends IInterface {

	Bundle sendBillingRequest(Bundle bundle) throws RemoteException;

	/** Base of the service side; asInterface gives callers the proxy (or the local object). */
	public static abstract class Stub extends Binder implements IMarketBillingService {
		private static final String DESCRIPTOR = "com.android.vending.billing.IMarketBillingService";
		static final int TRANSACTION_sendBillingRequest = IBinder.FIRST_CALL_TRANSACTION;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IMarketBillingService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface local = obj.queryLocalInterface(DESCRIPTOR);
			if (local instanceof IMarketBillingService) {
				return (IMarketBillingService) local;
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			// INTERFACE_TRANSACTION is the Binder query for the descriptor; answering it lets a
			// caller confirm which interface this object implements.
			if (code == INTERFACE_TRANSACTION) {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			if (code == TRANSACTION_sendBillingRequest) {
				data.enforceInterface(DESCRIPTOR);
				// A flag of 0 stands for a null request, mirroring the writeInt(0) that Proxy
				// sends for a null bundle.
				Bundle arg = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
				Bundle result = sendBillingRequest(arg);
				reply.writeNoException();
				if (result != null) {
					reply.writeInt(1);
					result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				} else {
					reply.writeInt(0);
				}
				return true;
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IMarketBillingService {
			private final IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			@Override
			public Bundle sendBillingRequest(Bundle bundle) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					if (bundle != null) {
						data.writeInt(1);
						bundle.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					// Blocks until the remote onTransact returns. readException then rethrows any
					// exception the other side reported, before the result flag is read.
					mRemote.transact(TRANSACTION_sendBillingRequest, data, reply, 0);
					reply.readException();
					return reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null;
				} finally {
					// The parcels come from a shared pool, so both go back on every path,
					// including a thrown RemoteException.
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
