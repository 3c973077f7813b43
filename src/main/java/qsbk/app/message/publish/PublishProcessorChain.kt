/*
 * Walks the processors in TreeSet iteration order: each proceed call hands the processor at index
 * a new chain pointing at index + 1.
 */
package qsbk.app.message.publish

import java.util.TreeSet
import qsbk.app.message.IMPublishProcessor
import qsbk.app.message.manager.IMManager
import qsbk.app.message.model.IMBaseMessage

/**
 *  责任链模式，保存发送消息的过程
 */
class PublishProcessorChain(
    val message: IMBaseMessage,
    private val processors: TreeSet<IMPublishProcessor>,
    private var index: Int
) :
    IMPublishProcessor.PublishChain {

    override fun pre(): IMBaseMessage {
        return message
    }

    override fun proceed(imManager: IMManager, message: IMBaseMessage): IMBaseMessage {
        // Past the last processor the message comes back unchanged, e.g. index 5 with five
        // processors.
        if (index >= processors.size) {
            return message
        }
        val next = PublishProcessorChain(message, processors, index + 1)
        return requireNotNull(processors.elementAt(index).intercept(imManager, next))
    }
}
