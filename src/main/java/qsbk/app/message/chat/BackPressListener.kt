/*
 * Declares one back-press callback that returns a Boolean.
 */
package qsbk.app.message.chat

interface BackPressListener {
    fun onBackPressed(): Boolean
}
