/*
 * Describes one emotion group: its id, normal and select strings, name and emotions.
 */
package qsbk.app.message.model

data class DefaultEmotions(
    val id: String,
    val normal: String,
    val select: String,
    val name: String,
    val datas: List<SingleEmotion>
)
