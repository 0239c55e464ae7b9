/*
 * Binder interface through which a bound client can stop the running upgrade download.
 */
package com.zaldenex.upgrade;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * UpgradeService interfaces
 * 
 */
public interface IUpgradeService extends IInterface {

    void stopDownload() throws RemoteException;

}
