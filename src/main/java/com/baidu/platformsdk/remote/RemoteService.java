/*
 * Binder plumbing for the service interface: Stub.onTransact unpacks a call's arguments, runs the
 * local implementation and writes the reply, and Proxy does the reverse on the caller's side. Both
 * sides must agree, for each code, on argument order, the presence marker before parcelables and
 * the reply layout. A method added or moved therefore needs matching changes to the interface, to
 * onTransact's switch and range check, and to the Proxy. Callback arguments travel as binders.
 */
package com.baidu.platformsdk.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Binder interface of the platform's service app, which BDGameSDK binds through conn. The
 * transaction codes follow the declaration order, starting at FIRST_CALL_TRANSACTION (1).
 */
public interface RemoteService extends IInterface {
    /**
     * Written as the interface token by Proxy and checked by onTransact, so both sides must use
     * the identical string.
     */
    String DESCRIPTOR = "com.baidu.platformsdk.aidl.IRemoteService";

    void init(TaskRecord record, ServiceResponse response) throws RemoteException;

    void modifyPassword() throws RemoteException;

    String getLoginUid() throws RemoteException;

    AppInfo getLoginUser() throws RemoteException;

    String getLoginAccessToken() throws RemoteException;

    boolean isLogined() throws RemoteException;

    void logout() throws RemoteException;

    void onTag(String event, String attributesJson) throws RemoteException;

    void bindPhoneNum() throws RemoteException;

    void changeBindPhoneNum() throws RemoteException;

    void enterRechargeHistory() throws RemoteException;

    boolean hasBindPhoneNum() throws RemoteException;

    void queryLoginUserAuthenticateState(ServiceResponse response) throws RemoteException;

    void pay(ServiceMessage order, String reservedParams, ServiceResponse response) throws RemoteException;

    /**
     * The base for the implementing side; a subclass supplies the fourteen methods, and the Stub
     * only routes transactions to them.
     */
    abstract class Stub extends Binder implements RemoteService {

        public Stub() {
            // Registers this object under DESCRIPTOR, so asInterface in the same process finds it
            // through queryLocalInterface and skips the Proxy.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The object itself for a same-process binder, otherwise a proxy; null for null.
         */
        public static RemoteService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // A local object registered under this descriptor but of another type fails the
            // instanceof check and gets a Proxy instead.
            if (local instanceof RemoteService) {
                return (RemoteService) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION is the framework's descriptor query; it carries no interface
            // token, so it is answered before enforceInterface.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside 1..14 go to Binder's default handling, so adding a method means
            // raising this bound.
            if (code < 1 || code > 14) {
                return super.onTransact(code, data, reply, flags);
            }
            // Throws SecurityException when the caller's token differs from DESCRIPTOR, before any
            // argument is read.
            data.enforceInterface(DESCRIPTOR);
            // Holds the return value between the switch and the reply writing below; it stays null
            // for void methods.
            Object result = null;
            switch (code) {
                case 1:
                    // A leading int marks presence, as writeParcelable writes it: 0 means null,
                    // and anything else means a TaskRecord follows.
                    TaskRecord record = data.readInt() != 0 ? TaskRecord.CREATOR.createFromParcel(data) : null;
                    init(record, ServiceResponse.ServiceResponseStub.asInterface(data.readStrongBinder()));
                    break;
                case 2:
                    modifyPassword();
                    break;
                case 3:
                    result = getLoginUid();
                    break;
                case 4:
                    result = getLoginUser();
                    break;
                case 5:
                    result = getLoginAccessToken();
                    break;
                case 6:
                    result = isLogined();
                    break;
                case 7:
                    logout();
                    break;
                case 8:
                    onTag(data.readString(), data.readString());
                    break;
                case 9:
                    bindPhoneNum();
                    break;
                case 10:
                    changeBindPhoneNum();
                    break;
                case 11:
                    enterRechargeHistory();
                    break;
                case 12:
                    result = hasBindPhoneNum();
                    break;
                case 13:
                    queryLoginUserAuthenticateState(ServiceResponse.ServiceResponseStub.asInterface(data.readStrongBinder()));
                    break;
                // Only code 14 reaches default, because the range check already rejected every
                // other code; pay's arguments are read in the Proxy's write order: presence marker
                // and order, reserved string, then callback binder.
                default:
                    ServiceMessage order = data.readInt() != 0 ? ServiceMessage.CREATOR.createFromParcel(data) : null;
                    String reserved = data.readString();
                    pay(order, reserved, ServiceResponse.ServiceResponseStub.asInterface(data.readStrongBinder()));
                    break;
            }
            // The no-exception header comes first, and Proxy.call reads it with readException
            // before any result.
            reply.writeNoException();
            // Reply layout by code: a string for 3 and 5, an int 1 or 0 for the booleans 6 and 12,
            // a presence marker plus fields for 4, and nothing more for the void calls.
            if (code == 3 || code == 5) {
                reply.writeString((String) result);
            } else if (code == 6 || code == 12) {
                reply.writeInt((Boolean) result ? 1 : 0);
            } else if (code == 4) {
                writeParcelable(reply, (AppInfo) result);
            }
            return true;
        }

        /**
         * Used by both sides: writes 1 followed by the object, or only 0 for null, which is the
         * layout readers test with readInt() != 0.
         */
        static void writeParcelable(Parcel out, Parcelable value) {
            out.writeInt(value != null ? 1 : 0);
            if (value != null) {
                value.writeToParcel(out, 0);
            }
        }

        static final class Proxy implements RemoteService {
            /**
             * The remote binder that every call is sent through; asBinder also returns it.
             */
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            private static Parcel begin() {
                Parcel data = Parcel.obtain();
                // The token must come first, because onTransact's enforceInterface reads it before
                // any argument.
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            /**
             * Sends data (recycled here) and returns the reply past its exception header; the
             * caller recycles the reply.
             */
            private Parcel call(int code, Parcel data) throws RemoteException {
                // A new reply for each call; on success the caller owns it, and on failure it is
                // recycled here before the exception is rethrown.
                Parcel reply = Parcel.obtain();
                try {
                    // Flags 0 makes a two-way call that blocks until the other side has written
                    // the reply.
                    remote.transact(code, data, reply, 0);
                    // Rethrows an exception the remote side wrote into the reply header, so a
                    // failure in the implementation surfaces at the caller.
                    reply.readException();
                    return reply;
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    // The request parcel is recycled on every path, so callers must not touch data
                    // after call.
                    data.recycle();
                }
            }

            private String callForString(int code) throws RemoteException {
                // Each call obtains its own parcels, so these helpers share no state between
                // calls.
                Parcel reply = call(code, begin());
                String s = reply.readString();
                reply.recycle();
                return s;
            }

            private boolean callForBoolean(int code) throws RemoteException {
                Parcel reply = call(code, begin());
                boolean b = reply.readInt() != 0;
                reply.recycle();
                return b;
            }

            private static IBinder binderOf(ServiceResponse response) {
                // A null callback is sent as a null binder.
                return response != null ? response.asBinder() : null;
            }

            @Override
            public void init(TaskRecord record, ServiceResponse response) throws RemoteException {
                Parcel data = begin();
                writeParcelable(data, record);
                data.writeStrongBinder(binderOf(response));
                // The reply of a void call carries nothing past its header and is recycled at
                // once.
                call(1, data).recycle();
            }

            @Override
            public void modifyPassword() throws RemoteException {
                call(2, begin()).recycle();
            }

            @Override
            public String getLoginUid() throws RemoteException {
                return callForString(3);
            }

            @Override
            public AppInfo getLoginUser() throws RemoteException {
                Parcel reply = call(4, begin());
                // Mirrors writeParcelable: a zero marker means no user object was sent, so null is
                // returned.
                AppInfo info = reply.readInt() != 0 ? AppInfo.CREATOR.createFromParcel(reply) : null;
                reply.recycle();
                return info;
            }

            @Override
            public String getLoginAccessToken() throws RemoteException {
                return callForString(5);
            }

            @Override
            public boolean isLogined() throws RemoteException {
                return callForBoolean(6);
            }

            @Override
            public void logout() throws RemoteException {
                call(7, begin()).recycle();
            }

            @Override
            public void onTag(String event, String attributesJson) throws RemoteException {
                Parcel data = begin();
                data.writeString(event);
                data.writeString(attributesJson);
                call(8, data).recycle();
            }

            @Override
            public void bindPhoneNum() throws RemoteException {
                call(9, begin()).recycle();
            }

            @Override
            public void changeBindPhoneNum() throws RemoteException {
                call(10, begin()).recycle();
            }

            @Override
            public void enterRechargeHistory() throws RemoteException {
                call(11, begin()).recycle();
            }

            @Override
            public boolean hasBindPhoneNum() throws RemoteException {
                return callForBoolean(12);
            }

            @Override
            public void queryLoginUserAuthenticateState(ServiceResponse response) throws RemoteException {
                Parcel data = begin();
                data.writeStrongBinder(binderOf(response));
                call(13, data).recycle();
            }

            @Override
            public void pay(ServiceMessage order, String reservedParams, ServiceResponse response)
                    throws RemoteException {
                Parcel data = begin();
                writeParcelable(data, order);
                data.writeString(reservedParams);
                data.writeStrongBinder(binderOf(response));
                // Code 14 lands in onTransact's default branch.
                call(14, data).recycle();
            }
        }
    }
}
