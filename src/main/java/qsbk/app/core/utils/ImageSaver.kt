/*
 * Helpers for checking a content Uri and for writing images into the shared MediaStore image
 * collection. Both savers insert a row first, stream data into the Uri it returns, and delete that
 * row again if writing did not succeed.
 */
package qsbk.app.core.utils

import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.content.res.AssetFileDescriptor
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import androidx.annotation.RequiresApi
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.OutputStream

/**
 * Existence means the path, parsed as a Uri, can be opened for reading; FileNotFoundException or a
 * null descriptor means false.
 */
@Throws(IOException::class)
fun isAndroidQFileExists(context: Context, path: String): Boolean {
    val contentResolver = context.contentResolver
    var afd: AssetFileDescriptor? = null
    try {
        val uri = Uri.parse(path)
        afd = contentResolver.openAssetFileDescriptor(uri, "r")
        if (afd == null) {
            return false
        }
        afd.close()
    } catch (e: FileNotFoundException) {
        return false
    } finally {
        afd?.close()
    }
    return true
}

@Throws(IOException::class)
@RequiresApi(Build.VERSION_CODES.KITKAT)
fun saveImage(context: Context, bitmap: Bitmap, nameWithSuffix: String): Boolean {
    var values = ContentValues()
    values.put(MediaStore.Images.Media.DISPLAY_NAME, nameWithSuffix)
    values.put(MediaStore.Images.Media.DESCRIPTION, "an image")
    values.put(MediaStore.Images.Media.MIME_TYPE, "image/png")
    values.put(MediaStore.Images.Media.TITLE, "Image.png")
    // RELATIVE_PATH is only set on Android Q and above.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) values.put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures")

    val external: Uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI

    val resolver: ContentResolver = context.contentResolver
    // A null insert leaves stream null, so the function returns false without writing.
    var insertUri: Uri? = resolver.insert(external, values)
    var stream: OutputStream? = null
    var saved = false
    return try {
        if (insertUri != null) {
            stream = resolver.openOutputStream(insertUri)
        }
        if (stream != null) {
            // PNG is lossless, so the quality value 90 is ignored.
            saved = bitmap.compress(Bitmap.CompressFormat.PNG, 90, stream)
            saved
        } else {
            false
        }
    } catch (e: IOException) {
        false
    } finally {
        stream?.close()
        // Removes the inserted row when compression failed or threw, so no empty image entry
        // remains.
        if (!saved && insertUri != null) {
            resolver.delete(insertUri, null, null)
        }
    }
}

/**
 * 图片保存到图库中 （Android Q及以上)
 * @param sourceFile File:源文件
 * @param saveFileName String:图库中保存的文件名称
 * @return Boolean true saveSuccess;false saveFail
 */
fun saveImageWithAndroidQ(
    context: Context, sourceFile: File, saveFileName: String
): Boolean {
    var outputStream: OutputStream? = null
    var inputStream: BufferedInputStream? = null
    var saved = false
    val values = ContentValues()
    values.put(MediaStore.Images.Media.DESCRIPTION, "This is an image")
    values.put(MediaStore.Images.Media.DISPLAY_NAME, saveFileName)
    values.put(MediaStore.Images.Media.MIME_TYPE, "image/png")
    values.put(MediaStore.Images.Media.TITLE, "Image.png");
    // Set without a version check, so callers must be on Android Q or above.
    values.put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/")
    val external: Uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
    val resolver: ContentResolver = context.contentResolver
    val insertUri: Uri? = resolver.insert(external, values)
    try {
        //step 1 create a inputStream.
        inputStream = BufferedInputStream(FileInputStream(sourceFile))
        //step 2 create a outputStream.
        if (insertUri != null) {
            outputStream = resolver.openOutputStream(insertUri)
        }
        if (outputStream != null) {
            //step 3 saving the file.
            val buffer = ByteArray(4096)
            var bytes: Int
            // Copies in 4096-byte chunks until read returns -1 at end of file.
            while (inputStream.read(buffer).also { bytes = it } != -1) {
                outputStream.write(buffer, 0, bytes)
            }
            outputStream.flush()
            saved = true
        } else {
            // The finally block still runs after this return and deletes the inserted row.
            return false
        }
    } catch (e: IOException) {
    } finally {
        // Close errors are swallowed so the cleanup of the row below still runs.
        try {
            outputStream?.close()
            inputStream?.close()
        } catch (e: Exception) {
        }
        if (!saved && insertUri != null) {
            resolver.delete(insertUri, null, null)
        }
    }
    // True only after the whole file was copied and flushed; an IOException leaves it false.
    return saved
}
