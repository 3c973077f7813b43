package qsbk.app.core.utils;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

public final class FileProviderUtils {
    private FileProviderUtils() {
    }

    /**
     * A content uri other apps may read, from the app's file provider ("<package>.fileProvider", as UpdateService names it).
     */
    public static Uri getUriForFile(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file);
    }
}
