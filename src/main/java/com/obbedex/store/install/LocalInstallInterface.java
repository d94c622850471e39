/*
 * Binder interface exposing a single call, getInstallInfo, which maps a string argument to a
 * string result across processes. LocalInstallStub is the service-side base: it answers the
 * descriptor query and unpacks transaction code 1 into getInstallInfo, leaving the implementation
 * to subclasses.
 */
package com.obbedex.store.install;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface LocalInstallInterface extends IInterface {
    String getInstallInfo(String apkPath);

    public static abstract class LocalInstallStub extends Binder implements LocalInstallInterface {
        public LocalInstallStub() {
            // Registering the descriptor lets queryLocalInterface return this object directly to
            // callers in the same process.
            attachInterface(this, "com.obbedex.store.install.LocalInstallInterface");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                // Calls in the user transaction range must carry the matching interface token,
                // otherwise enforceInterface throws a SecurityException.
                data.enforceInterface("com.obbedex.store.install.LocalInstallInterface");
            }
            if (code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString("com.obbedex.store.install.LocalInstallInterface");
                return true;
            } else if (code == 1) {
                String apkPath = getInstallInfo(data.readString());
                reply.writeNoException();
                reply.writeString(apkPath);
                return true;
            } else {
                return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
