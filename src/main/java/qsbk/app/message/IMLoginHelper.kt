/*
 * Starts and stops the IM session for the signed-in user on the IMManager singleton. login returns
 * early when the platform id is "0", the token is empty, or the id already equals the manager's IM
 * user id. Otherwise it configures the manager and then initialises it with fresh credentials.
 * logout resets the manager and clears the user cache. forceReLogin skips login's checks and does
 * not run initConfig itself, so it relies on the manager having been configured by an earlier
 * login.
 */
package qsbk.app.message

import android.text.TextUtils
import com.google.gson.GsonBuilder
import app.core.user.UserInfoHelper
import qsbk.app.core.utils.AppHelper
import qsbk.app.core.utils.DeviceIdUtils
import qsbk.app.core.utils.RemixLogger
import qsbk.app.message.cache.IMUserCache
import qsbk.app.message.connect.ImCredentials
import qsbk.app.message.manager.IMManager
import qsbk.app.message.model.IMBaseMessage
import qsbk.app.message.model.IMData
import qsbk.app.message.processor.DiamondLimitProcessor
import qsbk.app.message.processor.RouteNavigationProcessor
import qsbk.app.message.processor.StatProcessor
import qsbk.app.message.processor.UserUpgradeProcessor
import qsbk.app.message.publish.PublishCheckProcessor
import qsbk.app.message.publish.PublishMediaProcessor
import qsbk.app.message.publish.PublishStatProcessor
import qsbk.app.message.timer.exclusion.AnnotationExclusion
import qsbk.app.message.typemap.IMDataClassMapper
import qsbk.app.message.typemap.IMMessageClassMapper
import qsbk.app.message.user.ContactUserRepository
import qsbk.app.message.user.ImRouterConfigProvider

object IMLoginHelper {

    /**
     * Two independent guards keep repeated logins from installing a second Gson or registering
     * processors twice. A null user-info fetcher is the marker for the first block, because the
     * Gson, host fetcher and user-info fetcher are all set together.
     */
    @JvmStatic
    private fun initConfig() {
        //IM SDK配置注入
        if (IMManager.getInstance().imUserInfoFetcher == null) {
            // Registers the two class mappers as type adapters for IMBaseMessage and IMData, and
            // applies AnnotationExclusion only when serialising.
            IMManager.getInstance()
                .setMessageGson(GsonBuilder()
                    .registerTypeAdapter(IMBaseMessage::class.java, IMMessageClassMapper())
                    .registerTypeAdapter(IMData::class.java, IMDataClassMapper())
                    .addSerializationExclusionStrategy(AnnotationExclusion)
                    .create())
                .setIMHostFetcher(ImRouterConfigProvider())
                .setIMUserInfoFetcher(ContactUserRepository())
        }
        // Only the publish list is checked, but the receive processors are added in the same
        // block, so both sets are registered exactly when no publish processor exists yet.
        if (!IMManager.getInstance().hasPublishProcessors()) {
            IMManager.getInstance().addPublishProcessor(PublishMediaProcessor())
            IMManager.getInstance().addPublishProcessor(PublishCheckProcessor())
            IMManager.getInstance().addPublishProcessor(PublishStatProcessor())
            IMManager.getInstance().addReceiveProcessor(DiamondLimitProcessor())
            IMManager.getInstance().addReceiveProcessor(RouteNavigationProcessor())
            IMManager.getInstance().addReceiveProcessor(StatProcessor())
            IMManager.getInstance().addReceiveProcessor(UserUpgradeProcessor())
        }
    }

    @JvmStatic
    fun login() {
        // The call only logs and returns in three cases: the platform id is "0", the token is
        // empty, or the manager already holds this platform id as its IM user id.
        if (TextUtils.equals(
                UserInfoHelper.getUserPlatformIdStr(),
                "0"
            ) || TextUtils.isEmpty(
                UserInfoHelper.getToken()
            )
                || TextUtils.equals(
                UserInfoHelper.getUserPlatformIdStr(),
                IMManager.getInstance().imUserId
            )
        ) {
            // the token itself is never written to the log
            RemixLogger.e(
                "IMManager",
                "login user id " + UserInfoHelper.getUserPlatformIdStr() + " is invalid or token " + (if (TextUtils.isEmpty(UserInfoHelper.getToken())) "<empty>" else "<hidden>") + " is invalid or equals to im user id " + IMManager.getInstance().imUserId + ", then return"
            )
            return
        }
        // initConfig runs first so the Gson, fetchers and processors are already in place when
        // init is called.
        initConfig()
        forceReLogin()
    }

    /**
     * Resets the manager and then empties IMUserCache, so cached users are not carried over to the
     * next account.
     */
    @JvmStatic
    fun logout() {
        IMManager.getInstance().reset()
        IMUserCache.clear()
    }

    fun forceReLogin() {
        IMManager.getInstance().init(
            AppHelper.getInstance().appContext,
            ImCredentials(
                UserInfoHelper.getUserPlatformIdStr(), UserInfoHelper.getIMToken(),
                DeviceIdUtils.getDeviceId()
            )
        )
    }


}
