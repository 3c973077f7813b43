package qsbk.app.remix;

import android.content.Context;

import androidx.core.content.FileProvider;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Robolectric uses this in place of the manifest's {@link AppController} (its "Test" + name rule):
 * the same Application, with ARouter's route cache filled from the class path before its onCreate
 * calls ARouter.init (see {@link RouteCache}). Each test's Application is a new process to the app:
 * ARouter starts screens from it, and the file provider looks up its roots, kept in a static
 * cache, in its new folders.
 */
public class TestAppController extends AppController {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        RouteCache.fill(base);
        RouteCache.useApplication(this);
        try {
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
