package qsbk.app.message.receive

import qsbk.app.message.IMReceiveProcessor

/**
 * Receives offline batches: each message of the batch goes back into the receive queue on its own
 * (the work of IMOfflineMessageProcessor).
 */
object OfflineBatchReceiveProcessor : IMReceiveProcessor by IMOfflineMessageProcessor()
