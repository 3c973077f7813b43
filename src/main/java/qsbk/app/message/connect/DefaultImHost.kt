/*
 * Supplies the fallback gateway: a fixed host string, an empty customer list and the id "default".
 */
package qsbk.app.message.connect

object DefaultImHost : ImHostFetcher {

    override fun customers(): Array<String> {
        return arrayOf()
    }

    override fun id(): String {
        return "default"
    }


    override fun host(): String {
        return "203.0.113.10:17007"
    }
}
