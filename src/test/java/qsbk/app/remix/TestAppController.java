package qsbk.app.remix;

import android.content.Context;

/**
 * Robolectric uses this in place of the manifest's {@link AppController} (its "Test" + name rule):
 * the same Application, with ARouter's route cache filled from the class path before its onCreate
 * calls ARouter.init (see {@link RouteCache}).
 */
public class TestAppController extends AppController {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        RouteCache.fill(base);
    }
}
