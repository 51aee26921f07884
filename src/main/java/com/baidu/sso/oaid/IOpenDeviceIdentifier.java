/*
 * Binder client for a remote service that returns a device identifier string. asInterface wraps a
 * service binder: it returns the same-process implementation when the binder holds one for the
 * interface descriptor, and otherwise returns a Proxy. The Proxy marshals getOaid as transaction
 * code 1 and reads the string from the reply.
 */
package com.baidu.sso.oaid;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IOpenDeviceIdentifier extends IInterface {

    String getOaid() throws RemoteException;

    public abstract class Stub extends Binder implements IOpenDeviceIdentifier {

        public static IOpenDeviceIdentifier asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // Only a local object registered under this exact descriptor is returned directly; any
            // other binder, including one from another process, is wrapped in a Proxy.
            IInterface localInterface = binder.queryLocalInterface("com.uodis.opendevice.aidl.OpenDeviceIdentifierService");
            if (localInterface != null && localInterface instanceof IOpenDeviceIdentifier) {
                return (IOpenDeviceIdentifier) localInterface;
            }
            return new Stub.Proxy(binder);
        }

        static final class Proxy implements IOpenDeviceIdentifier {

            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public final IBinder asBinder() {
                return this.remote;
            }

            @Override
            public final String getOaid() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // The request holds only the interface token, and code 1 selects getOaid, so
                    // both must match what the remote side expects.
                    _data.writeInterfaceToken("com.uodis.opendevice.aidl.OpenDeviceIdentifierService");
                    this.remote.transact(1, _data, _reply, 0);
                    // Rethrows an exception the remote side wrote into the reply before the string
                    // is read.
                    _reply.readException();
                    String _result = _reply.readString();
                    return _result;
                } finally {
                    // Both parcels come from the Parcel pool and are recycled even when transact
                    // or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
