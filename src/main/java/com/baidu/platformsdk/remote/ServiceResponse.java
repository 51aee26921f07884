/*
 * Defines a Binder callback with a single onResult(int, String, String) method.
 * ServiceResponseStub is the receiving side: it unpacks transaction 1 and calls onResult.
 * ServiceResponseProxy is the sending side: it writes the same descriptor and arguments in the
 * same order and calls transact. asInterface picks between the two depending on whether the binder
 * is local.
 */
package com.baidu.platformsdk.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ServiceResponse extends IInterface {
    public void onResult(int code, String action, String data) throws RemoteException;

    // The Stub which must be inherited by client implmentations
    public static abstract class ServiceResponseStub extends Binder implements ServiceResponse {

        public ServiceResponseStub() {
            // Registering the descriptor lets queryLocalInterface return this object when caller
            // and callee share a process.
            attachInterface(this, "com.baidu.platformsdk.aidl.IServiceResponse");
        }

        /**
         * Returns the local implementation if present, otherwise a proxy for the remote binder.
         */
        public static ServiceResponse asInterface(android.os.IBinder binder) {
            // A null binder yields null. A binder from another process gets wrapped in a proxy.
            if (binder != null) {
                IInterface iInterface = binder.queryLocalInterface(
                        "com.baidu.platformsdk.aidl.IServiceResponse");
                if (iInterface != null && iInterface instanceof ServiceResponse) {
                    return (ServiceResponse) iInterface;
                }
                return new ServiceResponseProxy(binder);
            }
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int type, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (type) {
                // Code 1 is onResult. enforceInterface checks the descriptor token the proxy
                // wrote, and the arguments are read as int, string, string to match the proxy's
                // writes.
                case 1:
                    data.enforceInterface("com.baidu.platformsdk.aidl.IServiceResponse");
                    onResult(data.readInt(), data.readString(), data.readString());
                    reply.writeNoException();
                    break;
                // Answers a descriptor query with the interface name.
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.baidu.platformsdk.aidl.IServiceResponse");
                    break;
                default:
                    // Unknown codes go to Binder, which returns false for codes it does not
                    // handle.
                    return super.onTransact(type, data, reply, flags);
            }
            return true;
        }

        static final class ServiceResponseProxy implements ServiceResponse {
            private IBinder remote;

            ServiceResponseProxy(android.os.IBinder obj) {
                remote = obj;
            }

            @Override
            public final void onResult(int event, String code, String data) throws RemoteException {
                Parcel data2 = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data2.writeInterfaceToken("com.baidu.platformsdk.aidl.IServiceResponse");
                    data2.writeInt(event);
                    data2.writeString(code);
                    data2.writeString(data);
                    // Flags 0 make this a blocking two-way call. readException then rethrows an
                    // exception reported by the remote side.
                    remote.transact(1, data2, reply, 0);
                    reply.readException();
                } finally {
                    // Both parcels are recycled even when transact or readException throws.
                    reply.recycle();
                    data2.recycle();
                }
            }

            @Override
            public final IBinder asBinder() {
                return remote;
            }
        }

    }
}
