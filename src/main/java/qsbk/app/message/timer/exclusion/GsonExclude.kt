package qsbk.app.message.timer.exclusion

/**
 * 描述：Gson转换时忽略的字段
 *
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FIELD)
annotation class GsonExclude()
