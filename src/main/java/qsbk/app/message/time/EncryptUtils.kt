package qsbk.app.message.time

import java.security.MessageDigest

/**
 * Digest of message ids.
 */
object EncryptUtils {
    private val HEX = "0123456789ABCDEF".toCharArray()

    /**
     * MD5 of the UTF-8 bytes of data as upper-case hex.
     */
    @JvmStatic
    fun encryptMD5ToString(data: String): String {
        val digest = MessageDigest.getInstance("MD5").digest(data.toByteArray(Charsets.UTF_8))
        val out = CharArray(digest.size * 2)
        for (i in digest.indices) {
            val v = digest[i].toInt() and 0xFF
            out[i * 2] = HEX[v ushr 4]
            out[i * 2 + 1] = HEX[v and 0x0F]
        }
        return String(out)
    }
}
