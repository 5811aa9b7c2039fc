/*
 * Defines a binder interface with three remote calls and its hand-written transport. The Stub side
 * decodes incoming transactions and dispatches them to the abstract methods, while the Proxy side
 * encodes calls for a remote binder and decodes the replies. asInterface chooses between the two,
 * so a caller holding an IBinder gets either the in-process object or a Proxy. Both sides must
 * agree on the descriptor, the transaction codes and the reply layout. That layout is a
 * no-exception header, then either a 1 or 0 presence flag followed by the MDMClientResult fields,
 * or, for the boolean call, an int of 1 or 0.
 */
package com.wellevel.mdm.client;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * DeviceON 권한 정보를 가져오기 위한 Interface. DeviceON App내의 MDMClientService 에서 구현되어 있다.
 */
public interface IMDMClientService extends IInterface {
    /**
     * Sends the given string to the service and returns its verdict as an MDMClientResult, or null
     * when the reply carries no result.
     */
    public MDMClientResult isExistPermission(String encryptString) throws RemoteException;

    /**
     * The flag travels as an int, and any non-zero value reads as true.
     */
    public boolean isScreenCaptureRestricted() throws RemoteException;

    /**
     * Asks the service for its setup verdict; returns null when the reply carries no result.
     */
    public MDMClientResult isDeviceONInstallCompleted() throws RemoteException;

    /**
     * Local implementation for IMDMClientService. DeviceON App내의 MDMClientService 에서 구현되어
     * 있다.
     */
    abstract class Stub extends Binder implements IMDMClientService {
        /**
         * Proxy writes this as the interface token and onTransact checks it with enforceInterface,
         * so a mismatch on either side rejects the call; it is also the key used by
         * queryLocalInterface.
         */
        private static final String DESCRIPTOR = "com.wellevel.mdm.client.IMDMClientService";

        /**
         * The codes must match on both ends; renumbering one side makes the other dispatch the
         * wrong method or fall through to Binder's default.
         */
        static final int TRANSACTION_isExistPermission = 1;
        static final int TRANSACTION_isScreenCaptureRestricted = 2;
        static final int TRANSACTION_isDeviceONInstallCompleted = 3;

        public Stub() {
            // Registers this object under DESCRIPTOR, so asInterface called in the same process
            // finds it through queryLocalInterface instead of wrapping it in a Proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IMDMClientService asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }

            // A local hit means the binder lives in this process, and the object can be called
            // directly with no parceling.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);

            if (((iin != null) && (iin instanceof IMDMClientService))) {
                return ((IMDMClientService) iin);
            }

            // Otherwise every call is marshalled through transact on the remote binder.
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's descriptor query without an interface token check.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }

                case TRANSACTION_isExistPermission: {
                    // Throws SecurityException when the caller wrote a different token, before any
                    // argument is read.
                    data.enforceInterface(DESCRIPTOR);

                    String packageName = data.readString();

                    MDMClientResult _result = this.isExistPermission(packageName);

                    // Must come before the payload, because Proxy calls readException first and
                    // reads the flag only afterwards.
                    reply.writeNoException();

                    // The presence flag lets null cross the boundary: a null result writes only 0,
                    // and Proxy then returns null without reading any fields.
                    if ((_result != null)) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }

                    return true;
                }
                case TRANSACTION_isScreenCaptureRestricted: {
                    data.enforceInterface(DESCRIPTOR);

                    boolean _result = this.isScreenCaptureRestricted();

                    reply.writeNoException();
                    reply.writeInt((_result ? 1 : 0));
                    return true;
                }
                case TRANSACTION_isDeviceONInstallCompleted: {
                    data.enforceInterface(DESCRIPTOR);

                    MDMClientResult _result = this.isDeviceONInstallCompleted();

                    reply.writeNoException();

                    if ((_result != null)) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }

                    return true;
                }
            }
            // Unknown codes go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client-side object for a binder in another process. Each method obtains fresh data and
         * reply parcels and recycles both in finally, even when transact or readException throws.
         */
        private static class Proxy implements IMDMClientService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public MDMClientResult isExistPermission(String encryptString) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                MDMClientResult _result;

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(encryptString);

                    mRemote.transact(TRANSACTION_isExistPermission, _data, _reply, 0);

                    // Rethrows an exception that the service wrote into the reply, before any
                    // result bytes are read.
                    _reply.readException();

                    if ((0 != _reply.readInt())) {
                        _result = MDMClientResult.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean isScreenCaptureRestricted() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                boolean _result;

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_isScreenCaptureRestricted, _data, _reply, 0);
                    _reply.readException();

                    // Any non-zero int is true, matching the 1 or 0 written by onTransact.
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            @Override
            public MDMClientResult isDeviceONInstallCompleted() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                MDMClientResult _result;

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);

                    this.mRemote.transact(TRANSACTION_isDeviceONInstallCompleted, _data, _reply, 0);

                    _reply.readException();

                    if ((0 != _reply.readInt())) {
                        _result = MDMClientResult.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }

                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }
        }
    }
}
