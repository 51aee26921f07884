/*
 * Defines a one-method callback that carries a single string across a Binder boundary, with a
 * receiving-side stub and a sending-side proxy. A holder of an IBinder goes through asInterface,
 * which hands back the local object when the binder is in the same process and otherwise wraps it
 * in a proxy. The proxy packs onInfo into transaction code 1, and the stub's onTransact checks the
 * descriptor, unpacks the string and calls the subclass's onInfo. Both sides must use the same
 * descriptor string and code for a call to match.
 */
package com.baidu.sso.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface SsoInfoListener
        extends IInterface
{
    abstract class SsoInfoListenerStub extends Binder
            implements SsoInfoListener
    {
        /**
         * Returns null for a null binder; a local match is found because the stub constructor
         * attached itself under this same descriptor.
         */
        public static SsoInfoListener asInterface(IBinder ibinder)
        {
            if(ibinder == null)
            {
                return null;
            } else
            {
                IInterface iinterface = ibinder.queryLocalInterface("com.baidu.sumeru.sso.aidl.BaiduSSOInfoListener");
                if(iinterface != null && (iinterface instanceof SsoInfoListener))
                {
                    return (SsoInfoListener)iinterface;
                } else
                {
                    return new SsoInfoListenerProxy(ibinder);
                }
            }
        }

        @Override
        public IBinder asBinder()
        {
            return this;
        }

        @Override
        public boolean onTransact(int i, Parcel parcel, Parcel parcel1, int j)
                throws RemoteException
        {  boolean flg = true;

            // Unknown codes go to Binder's default handling and its result is returned; handled
            // codes return true so the transaction counts as consumed.
            switch(i)
            {
                default:
                    flg=super.onTransact(i, parcel, parcel1, j);
                    break;

                // INTERFACE_TRANSACTION: answer with the interface descriptor
                case 1598968902:
                    parcel1.writeString("com.baidu.sumeru.sso.aidl.BaiduSSOInfoListener");

                    break;

                case 1:
                    // enforceInterface throws if the caller wrote a different interface token, so
                    // the string is only read from a matching proxy.
                    parcel.enforceInterface("com.baidu.sumeru.sso.aidl.BaiduSSOInfoListener");
                    onInfo(parcel.readString());
                    parcel1.writeNoException();
            }

            return flg;
        }

        public SsoInfoListenerStub()
        {
            attachInterface(this, "com.baidu.sumeru.sso.aidl.BaiduSSOInfoListener");
        }

        static final class SsoInfoListenerProxy
                implements SsoInfoListener
        {
            private IBinder remote;

            @Override
            public final IBinder asBinder()
            {
                return remote;
            }

            @Override
            public final void onInfo(String s)
                    throws RemoteException
            {
                Parcel parcel;
                Parcel parcel1;
                parcel = Parcel.obtain();
                parcel1 = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("com.baidu.sumeru.sso.aidl.BaiduSSOInfoListener");
                    parcel.writeString(s);
                    // Flags 0 makes this a blocking call; readException then rethrows any
                    // exception the stub reported, and the finally block recycles both parcels on
                    // every path.
                    remote.transact(1, parcel, parcel1, 0);
                    parcel1.readException();
                    return;
                }

                finally {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            SsoInfoListenerProxy(IBinder ibinder)
            {
                remote = ibinder;
            }
        }

    }

    public abstract void onInfo(String s)
            throws RemoteException;
}
