/*
 * Prepares on-device resources on a background thread. The bundled resource.zip is unpacked from
 * assets into the beauty bundle path unless the existing files already pass the checks. Then a
 * Remix directory from external storage is copied to the root path if that path does not exist
 * yet. The hash and app version code saved in AppSettings let a later launch skip the unzip.
 */
package qsbk.app.remix.util

import android.os.AsyncTask
import android.os.Environment
import android.text.TextUtils
import java.io.File
import qsbk.app.core.utils.AppHelper
import qsbk.app.core.utils.AppInfo
import qsbk.app.core.utils.AppSettings
import qsbk.app.core.utils.ElapsedTimer
import qsbk.app.core.utils.FileUtils
import qsbk.app.core.utils.Md5Utils
import qsbk.app.core.utils.PathUtils
import qsbk.app.core.utils.RemixLogger
import qsbk.app.core.utils.ZipUtils
import qsbk.app.live.beauty.ResourcePaths

object LocalResourceProcessor : Runnable {

    private const val TAG = "LocalResourceProcessor"

    /**
     * Both keys are written together in the unzip callback, so they describe the last archive
     * handed to extraction.
     */
    private const val CACHE_HASH_VERSION = "resource_hash_version"
    private const val CACHE_HASH_VALUE = "resource_hash_value"

    /**
     * Returns true only when the root directory is a readable directory and all five resource
     * paths pass FileUtils.isValidFile; the && chain stops at the first failure.
     */
    private fun checkValidateResource(rootDir: File): Boolean {
        if (!(rootDir.exists() && rootDir.isDirectory && rootDir.canRead())) {
            return false
        }

        return FileUtils.isValidFile(ResourcePaths.getLicensePath())
                && FileUtils.isValidFile(ResourcePaths.getModelDir())
                && FileUtils.isValidFile(ResourcePaths.getFilterResource())
                && FileUtils.isValidFile(ResourcePaths.getComposeMakeupPath())
                && FileUtils.isValidFile(ResourcePaths.getVapPath())
    }

    /**
     * Runs at most until the target directory appears: any existing target, even a partial one,
     * skips the copy, and errors are only logged.
     */
    private fun copyGiftResource() {
        try {
            val target = File(PathUtils.getRootPath())
            if (target.exists()) {
                RemixLogger.d(TAG, "target gift resource exists")
                return
            }

            val source = File(Environment.getExternalStorageDirectory().toString() + "/Remix")
            FileUtils.copyDir(source, target)
        } catch (e: Exception) {
            RemixLogger.e(TAG, "copyGiftResource error", e)
        }
    }

    private fun unzipResource() {
        try {
            val rootDir = File(ResourcePaths.getResourcePath())

            val hashVersion = AppSettings.getValue(CACHE_HASH_VERSION, 0)
            val appVersion = AppInfo.getAPPVersionCode()
            val isSameVersion = hashVersion == appVersion
            RemixLogger.d(TAG, "checkValidateResourceFile hash version check -> $hashVersion == $appVersion")

            val validateResource = checkValidateResource(rootDir)
            RemixLogger.d(TAG, "checkValidateResourceFile validate check -> $validateResource")

            // With logging enabled the bundled resources are always re-checked
            if (validateResource && isSameVersion && !RemixLogger.LOGGABLE) {
                RemixLogger.d(TAG, "target local resource exists")
                return
            }

            val tempPath = PathUtils.getDownloadTempPath()
            val zipPath = tempPath + File.separator + "resource.zip"

            FileUtils.copyAssetsFile(AppHelper.getInstance().appContext.assets,
                    "resource.zip", tempPath)

            var curHashValue = ""
            // The MD5 of the freshly copied archive is compared with the stored one, so an app
            // update that ships an unchanged resource.zip over a valid tree deletes the copy and
            // extracts nothing.
            if (!validateResource || RemixLogger.LOGGABLE || !isSameVersion) {
                val hashValue = AppSettings.getValue(CACHE_HASH_VALUE, "")
                curHashValue = Md5Utils.getMd5ByFile(File(zipPath), true)

                RemixLogger.d(TAG, "checkValidateResourceFile hash value check -> $hashValue == $curHashValue")

                if (validateResource && TextUtils.equals(hashValue, curHashValue)) {
                    RemixLogger.d(TAG, "target local resource already up to date")
                    FileUtils.deleteFileIfExist(zipPath)
                    return
                }
            }

            // The resource root is emptied first so files from an older archive cannot survive
            // next to the new ones.
            FileUtils.clearDir(rootDir)

            // The hash and version are saved only inside the callback given to unZipFile, after
            // the temporary zip is deleted.
            ZipUtils.unZipFile(zipPath, PathUtils.getBeautyBundlePath()) {
                FileUtils.deleteFileIfExist(zipPath)

                AppSettings.setValue(CACHE_HASH_VALUE, curHashValue)
                AppSettings.setValue(CACHE_HASH_VERSION, appVersion)
            }
        } catch (e: Throwable) {
            RemixLogger.e(TAG, "unzipResource error", e)
        }
    }

    fun start() {
        // SERIAL_EXECUTOR runs queued tasks one at a time, so repeated start() calls execute
        // sequentially rather than concurrently.
        AsyncTask.SERIAL_EXECUTOR.execute(this)
    }

    override fun run() {
        val timer = ElapsedTimer()

        // The unzip runs before the gift copy; each step catches its own errors, so a failed unzip
        // still lets the copy run.
        unzipResource()
        RemixLogger.d(TAG, "unzipResource cost ${timer.delta}")

        copyGiftResource()
        RemixLogger.d(TAG, "copyGiftResource cost ${timer.delta}")

    }
}
