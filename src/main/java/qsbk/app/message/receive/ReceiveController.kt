package qsbk.app.message.receive

import java.util.concurrent.ConcurrentSkipListSet
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue

import qsbk.app.core.utils.RemixLogger
import qsbk.app.message.IMErrorReporter
import qsbk.app.message.IMReceiveProcessor
import qsbk.app.message.exception.IMException
import qsbk.app.message.exception.IMReceiveUnknownError
import qsbk.app.message.manager.IMManager
import qsbk.app.message.model.IMBaseMessage

/**
 * One thread feeds a bounded queue, and one thread drains it through every processor.
 */
class ReceiveController(val imManager: IMManager) {
    private var isQuit: Boolean = false
    /**
     * put blocks once 500 messages wait. The producer thread stalls, not the caller of
     * onNewMessage.
     */
    private var messageQueue = LinkedBlockingQueue<IMBaseMessage>(500)
    private var consumeExecutor: ExecutorService = Executors.newSingleThreadExecutor()
    private var productExecutor = Executors.newSingleThreadExecutor()
    /**
     * Order comes from ReceiveProcessorComparator. Two processors it ranks equal count as one, so
     * the second add is ignored.
     */
    private val receiveProcessors = ConcurrentSkipListSet<IMReceiveProcessor>(IMReceiveProcessor.ReceiveProcessorComparator())

    /**
     * Replaces executors that were shut down, so start can run again.
     */
    private fun checkExecutor() {
        if (consumeExecutor.isShutdown || consumeExecutor.isTerminated) {
            consumeExecutor = Executors.newSingleThreadExecutor()
        }
        if (productExecutor.isShutdown || productExecutor.isTerminated){
            productExecutor = Executors.newSingleThreadExecutor()
        }
    }

    fun addReceiveProcessor(processor: IMReceiveProcessor) {
        receiveProcessors.add(processor)
    }

    fun clearSessionNotify(contactId: String) {
        for (m in receiveProcessors) {
        }
    }

    fun onNewMessage(message: IMBaseMessage) {
        productExecutor.execute {
            messageQueue.put(message)
        }
    }

    fun removeReceiveProcessor(processor: IMReceiveProcessor) {
        receiveProcessors.remove(processor)
    }

    fun reset() {
        isQuit = true
        consumeExecutor.shutdownNow()
        productExecutor.shutdownNow()
        receiveProcessors.forEach {
            it.close()
        }
        receiveProcessors.clear()
        messageQueue.clear()
    }

    fun start() {
        checkExecutor()
        isQuit = false
        // Return values of processMessage are not used. Each processor gets the same instance and
        // sees changes made by earlier ones.
        consumeExecutor.submit{
            try {
                while (!isQuit) {
                    val message = messageQueue.take()
                    RemixLogger.d("IMManager","process message $message")
                    receiveProcessors.forEach {
                    // Errors are caught per processor, so one failure skips neither the remaining
                    // processors nor the loop.
                    try {
                        message?.apply {
                            if (it.intercept(this)) {
                                it.processMessage(imManager,this)
                            }
                        }
                    } catch (e: IMException) {
                        IMErrorReporter.onError(e)
                    } catch (t: Throwable) {
                        IMErrorReporter.onError(IMReceiveUnknownError(t))
                    }
                }
                }
            } catch (e: InterruptedException) {
                RemixLogger.e("IMManager","process message error",e)
                IMErrorReporter.onError(IMReceiveUnknownError(e))
            }
        }
    }
}
