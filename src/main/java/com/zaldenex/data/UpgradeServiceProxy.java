/*
 * Client-side binder proxy for IUpgradeService, used when the binder is not local; stopDownload is
 * sent as transaction 1 with the interface token that UpgradeServiceStub checks before acting.
 */
package com.zaldenex.data;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.zaldenex.upgrade.IUpgradeService;

class UpgradeServiceProxy implements IUpgradeService {
    private IBinder binder;

    UpgradeServiceProxy(IBinder binder) {
        this.binder = binder;
    }

    @Override
    public IBinder asBinder() {
        return this.binder;
    }

    @Override
    public void stopDownload() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.zaldenex.upgrade.IUpgradeService");
            this.binder.transact(1, data, reply, 0);
            // Rethrows any exception the remote side wrote into the reply.
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
