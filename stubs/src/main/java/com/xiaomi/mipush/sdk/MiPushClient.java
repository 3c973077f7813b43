// Stand-in for the MiPush client (com.xiaomi.mipush.sdk.MiPushClient). Plain: registration does not
// reach any push server, so no register result ever arrives.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public final class MiPushClient {
    public static final String COMMAND_REGISTER = "register";

    private MiPushClient() {
    }

    public static void registerPush(Context context, String appId, String appKey) {
    }
}
