package com.zaldenex.data;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.zaldenex.upgrade.IUpgradeService;

/**
 * Server-side binder base for IUpgradeService. It registers itself under the interface descriptor
 * and turns incoming transactions into calls on the abstract stopDownload. Through asInterface,
 * clients get either the local object or an UpgradeServiceProxy.
 */
public abstract class UpgradeServiceStub extends Binder implements IUpgradeService {
    public UpgradeServiceStub() {
        attachInterface(this, "com.zaldenex.upgrade.IUpgradeService");
    }

    public static IUpgradeService asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface localInterface = binder.queryLocalInterface("com.zaldenex.upgrade.IUpgradeService");
        // A binder from the same process yields the service object itself, so calls skip
        // parceling; any other binder is wrapped in a proxy.
        if (localInterface == null || !(localInterface instanceof IUpgradeService)) {
            return new UpgradeServiceProxy(binder);
        }
        return (IUpgradeService) localInterface;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case 1:
                // Code 1 must match the proxy's transaction code; enforceInterface throws when the
                // token differs.
                data.enforceInterface("com.zaldenex.upgrade.IUpgradeService");
                stopDownload();
                reply.writeNoException();
                return true;
            case INTERFACE_TRANSACTION:
                reply.writeString("com.zaldenex.upgrade.IUpgradeService");
                return true;
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }
}
