/*
 * Small static helpers for the live screens: emptying a cache folder, hashing a string into a file
 * name, making a file name from the current time, and rounding a view's corners through its
 * outline.
 */
package qsbk.app.live.utils;

import android.annotation.TargetApi;
import android.graphics.Outline;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewOutlineProvider;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LiveUtils {
    
    /**
     * Deletes only the direct children and keeps the folder itself. File.delete fails on a folder
     * that is not empty, so nested content stays.
     */
    public static void clearCacheFile(String path){
        File home = new File(path);
            if (!home.exists()){
                return;
        }
        File[] files = home.listFiles();
        if (files != null){
            for (int i = 0; i < files.length; i++) {
                files[i].delete();
            }
        }
    }

    /**
     * A null or empty input, or any exception while hashing, returns the input unchanged. getBytes
     * uses the platform's default charset.
     */
    public static String getFileName(String original) {
        if (TextUtils.isEmpty(original)) {
            return original;
        }
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(original.getBytes());
            byte[] md5Plaintext = messageDigest.digest();
            StringBuffer md5code = new StringBuffer();
            for (int i = 0; i < md5Plaintext.length; i++) {
                int digital = md5Plaintext[i] & 0xff;
                // toHexString does not pad with zeros, so bytes 0x0a then 0xff give "aff" instead
                // of "0aff". Names can therefore be shorter than 32 characters, and adding padding
                // would change the name produced for the same input.
                md5code.append(Integer.toHexString(digital));
            }
            return md5code.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return original;
    }

    /**
     * Names have millisecond precision, so two calls within the same millisecond return the same
     * name.
     */
    public static String getSaveFileName() {
        Date now = new Date();
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        return df.format(now);
    }

    /**
     * set view's corners rounded for Android 5.0 or more
     *
     * @param view   need round corner
     * @param radius unit px
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void setCornerAfterLollipop(View view, final int radius) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        if (view == null || radius <= 0) {
            return;
        }

        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                Rect rect = new Rect();
                view.getDrawingRect(rect);
                Rect outRect = new Rect(0, 0, rect.right - rect.left - 0, rect.bottom - rect.top - 0);
                // The radius is capped at half the shorter side. For example, a 200x80 view with
                // radius 60 gives min(60, min(100, 40)) = 40, a full pill shape.
                outline.setRoundRect(outRect, Math.min(radius, Math.min(outRect.width() / 2, outRect.height() / 2)));
            }
        });

        // Without clipping, the outline would only shape the shadow and not the view's content.
        view.setClipToOutline(true);

    }
}
