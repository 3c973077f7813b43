// Stand-in for the NOS upload SDK's stat service binder interface
// (com.netease.cloud.nos.android.monitor.StatRemoteInterface). Plain: there is no stat service, so
// no binder converts to it.
package com.netease.cloud.nos.android.monitor;

import android.os.IBinder;

public interface StatRemoteInterface {

    static StatRemoteInterface asInterface(IBinder binder) {
        return null;
    }
}
