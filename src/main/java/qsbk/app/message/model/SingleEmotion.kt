/*
 * Emotion entry; only imageResourceId can be reassigned after creation.
 */
package qsbk.app.message.model

data class SingleEmotion (
    val id :String,
    val emoji :String,
    val name : String,
    val image : String,
    var imageResourceId : Int)
