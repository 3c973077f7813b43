// Stands in for the object-storage SDK's stat service AIDL interface (not served by any
// registry): a plain stand-in; a binder gives an interface only when it is a local one.
package com.netease.cloud.nos.android.monitor;

import android.os.IBinder;
import android.os.IInterface;

public interface StatRemoteInterface extends IInterface {
    String DESCRIPTOR = "com.netease.cloud.nos.android.monitor.StatRemoteInterface";

    static StatRemoteInterface asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        }
        IInterface local = obj.queryLocalInterface(DESCRIPTOR);
        return local instanceof StatRemoteInterface ? (StatRemoteInterface) local : null;
    }
}
