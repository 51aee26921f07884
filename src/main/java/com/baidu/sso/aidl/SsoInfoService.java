/*
 * Defines a Binder service interface with three calls: one sends a string request and two hand a
 * listener binder to the service to register or unregister it. asInterface picks a local
 * implementation or a proxy; the proxy writes the descriptor token plus one argument per call and
 * sends codes 1 to 3, which onTransact maps back to requestInfo, registerListener and
 * unregisterListener. Listener arguments travel as strong binders and are rebuilt into
 * SsoInfoListener objects on the receiving side, so the service can later call onInfo through
 * them. Codes and descriptor must stay identical on both sides.
 */
package com.baidu.sso.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface SsoInfoService extends IInterface
{
    abstract class SsoInfoStub extends Binder implements SsoInfoService
    {
        public static SsoInfoService asInterface(IBinder iBinder)
        {
            if(iBinder==null)
            {
                return null;
            }
            else
            {
                // A local object is returned only if something attached an interface under this
                // descriptor and it implements SsoInfoService; this stub class does not attach one
                // itself.
                IInterface ssoinfoservice = iBinder.queryLocalInterface("com.baidu.sumeru.sso.aidl.BaiduSSOInfo");
                if(ssoinfoservice != null && (ssoinfoservice instanceof SsoInfoService))
                {
                    return (SsoInfoService) ssoinfoservice;
                }else{
                    return new SsoInfoProxy(iBinder);
                }
            }
        }
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            boolean flg = true;
            // Codes 1 to 3 each check the token, read one argument, call the abstract method and
            // write an empty success reply; any other code falls back to Binder and returns its
            // result.
            switch (code)
            {
                default:
                    flg=super.onTransact(code, data, reply, flags);
                break;

                // INTERFACE_TRANSACTION: answer with the interface descriptor
                case 1598968902:
                    reply.writeString("com.baidu.sumeru.sso.aidl.BaiduSSOInfo");
                    break;

                case 1:
                    data.enforceInterface("com.baidu.sumeru.sso.aidl.BaiduSSOInfo");
                    requestInfo(data.readString());
                    reply.writeNoException();
                    break;

                case 2:
                    data.enforceInterface("com.baidu.sumeru.sso.aidl.BaiduSSOInfo");
                    // A null binder read here turns into a null listener through asInterface, so
                    // implementations can receive null; a same-process binder yields the listener
                    // itself and a remote one a new proxy.
                    registerListener(SsoInfoListener.SsoInfoListenerStub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    break;

                case 3:
                    data.enforceInterface("com.baidu.sumeru.sso.aidl.BaiduSSOInfo");
                    unregisterListener(SsoInfoListener.SsoInfoListenerStub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    break;
            }

            return flg;
        }
            static final class SsoInfoProxy implements SsoInfoService{

                /**
                 * Binder of the remote service; every call is sent through it and asBinder returns
                 * it.
                 */
                private IBinder remote;

                SsoInfoProxy(IBinder iBinder)
                {
                    remote = iBinder;
                }

                @Override
                public final IBinder asBinder()
                {
                    return remote;
                }

                @Override
                public final void registerListener(SsoInfoListener ssoinfolistener)
                        throws RemoteException
                {
                    Parcel parcel = Parcel.obtain();
                    Parcel parcel1 = Parcel.obtain();
                    try
                    {
                        parcel.writeInterfaceToken("com.baidu.sumeru.sso.aidl.BaiduSSOInfo");
                        // A null listener is sent as a null binder instead of failing on the
                        // client side.
                        parcel.writeStrongBinder(
                                ssoinfolistener != null ? ssoinfolistener.asBinder()
                                : null);
                        remote.transact(2, parcel, parcel1, 0);
                        parcel1.readException();
                        return;
                    }
                    finally
                    {
                        parcel1.recycle();
                        parcel.recycle();
                    }
                }

                @Override
                public final void requestInfo(String s)
                        throws RemoteException
                {
                    Parcel parcel = Parcel.obtain();
                    Parcel parcel1 = Parcel.obtain();
                    try
                    {
                        parcel.writeInterfaceToken("com.baidu.sumeru.sso.aidl.BaiduSSOInfo");
                        parcel.writeString(s);
                        // Blocks until the service replies; readException rethrows a failure
                        // reported by onTransact, and the finally block recycles both parcels on
                        // every path.
                        remote.transact(1, parcel, parcel1, 0);
                        parcel1.readException();
                        return;

                    }
                    finally
                    {

                        parcel1.recycle();
                        parcel.recycle();
                    }
                }

                @Override
                public final void unregisterListener(SsoInfoListener ssoinfolistener)
                        throws RemoteException
                {
                    Parcel parcel = Parcel.obtain();
                    Parcel parcel1 = Parcel.obtain();
                    try
                    {
                        parcel.writeInterfaceToken("com.baidu.sumeru.sso.aidl.BaiduSSOInfo");
                        parcel.writeStrongBinder(
                                ssoinfolistener != null ? ssoinfolistener.asBinder()
                                : null);
                        // On the receiving side asInterface builds a fresh proxy for a remote
                        // listener binder, so the object given to unregisterListener may be a
                        // different one from the one given to registerListener; their asBinder
                        // values are the handle to compare.
                        remote.transact(3, parcel, parcel1, 0);
                        parcel1.readException();
                        return;
                    }
                    finally
                    {
                        parcel1.recycle();
                        parcel.recycle();
                    }
                }
            }
        }

    public abstract void registerListener(SsoInfoListener ssoinfolistener)
            throws RemoteException;

    public abstract void requestInfo(String s)
            throws RemoteException;

    public abstract void unregisterListener(SsoInfoListener ssoinfolistener)
            throws RemoteException;
}
