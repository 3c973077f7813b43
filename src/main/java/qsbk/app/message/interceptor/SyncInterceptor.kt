/*
 * Tracks the latest sequence number for each sync type of incoming messages and sends a periodic
 * heartbeat that reports them. intercept first screens each message. Time messages correct the
 * server clock and the heartbeat interval. Messages that need sync pass only when their preSeq
 * matches the stored sequence. A message that passes goes down the chain, and any non-null result
 * has its sequence stored in memory and through the manager. A timer thread reruns syncTask, which
 * loads stored sync data when needed, and a connection state observer resets error flags and
 * forces that reload.
 */
package qsbk.app.message.interceptor

import androidx.annotation.WorkerThread
import androidx.lifecycle.Observer
import java.util.concurrent.ConcurrentHashMap
import qsbk.app.core.utils.RemixLogger
import qsbk.app.message.exception.IMSyncException
import qsbk.app.message.manager.IMManager
import qsbk.app.message.model.IMBaseMessage
import qsbk.app.message.model.IMSyncData
import qsbk.app.message.model.IMSyncErrorMsg
import qsbk.app.message.model.IMSyncRequestMsg
import qsbk.app.message.model.IMTimeMessage
import qsbk.app.message.time.ServerClock
import qsbk.app.message.time.TimerThread

class SyncInterceptor(private val imManager: IMManager) : MessageInterceptor {

    /**
     * Set by close, after which syncTask returns without scheduling itself again.
     */
    private var isClosed = false

    /**
     * Volatile because the LiveData observer clears it on the main thread while syncTask reads and
     * sets it on the timer thread; false makes the next tick reload syncMap.
     */
    @Volatile
    private var isInited = false

    private var timer: TimerThread? = null

    private val syncTask: Runnable
    /**
     * Latest IMSyncData per syncType; its thisSeqId is compared with each incoming preSeq and it
     * is listed in heartbeats.
     */
    private val syncMap = ConcurrentHashMap<String, IMSyncData>()
    /**
     * True for a syncType after a gap was reported with an IMSyncErrorMsg; such types are left out
     * of heartbeats, and a second gap while the flag is true throws.
     */
    private val syncError = ConcurrentHashMap<String, Boolean>()
    /**
     * Replaced by the syncInterval of each time message; the default 30 gives a 30000 ms delay
     * between ticks.
     */
    var syncIntervalSeconds: Int = 30
    /**
     * Starts at 7, one of the states that clears errors and forces a reload.
     */
    private var connectState: Int = 7
    private val connectStateObserver: Observer<Int>

    init {
        connectStateObserver = Observer {
            connectState = it
            // States 5 and 7 make the next tick reload syncMap from storage; state 4 sends a
            // heartbeat at once.
            if (it == 5 || it == 7) {
                syncError.clear()
                isInited = false
            } else if (it == 4) {
                syncError.clear()
                sendHeartBeat()
            }
        }
        syncTask = object : Runnable {
            override fun run() {
                if (!isInited) {
                    loadSyncInfo()
                }
                if (isClosed) {
                    return
                }
                if (connectState == 4) {
                    sendHeartBeat()
                }
                // Removing first keeps a single pending run. The delay is read on each tick, so a
                // changed interval takes effect on the next cycle.
                timer?.threadHandler?.removeCallbacks(this)
                timer?.threadHandler?.postDelayed(this, syncIntervalSeconds * 1000L)
            }
        }
        // Posting syncTask at once loads sync data on the timer thread instead of in the
        // constructor.
        initTimer()
        imManager.connectState.observeForever(connectStateObserver)
    }

    private fun initTimer() {
        if (timer == null) {
            timer = TimerThread("im-sync-timer").apply {
                start()
            }
        }
        timer?.threadHandler?.removeCallbacks(syncTask)
        timer?.threadHandler?.post(syncTask)
    }

    @WorkerThread
    private fun loadSyncInfo() {
        if (!isInited) {
            RemixLogger.i(TAG, "sync init")
            imManager.syncData?.forEach {
                updateSyncDataInMemory(it)
                RemixLogger.v(TAG, "sync type = ${it.syncType} value = ${it.thisSeqId}")
            }
        }
        // Set even when syncData is null, so an empty result is not retried until the observer
        // clears the flag.
        isInited = true
    }

    private fun postMessageSync(message: IMBaseMessage): IMBaseMessage {
        RemixLogger.v(TAG, "post message $message sync ${message.needSync}")
        if (message.needSync) {
            // Recording a message clears the error flag for its type, so later gaps are reported
            // again, and its thisSeq becomes the preSeq the next message must carry.
            syncError[message.syncType] = false
            IMSyncData(message.syncType, message.thisSeq, message.preSeq).let {
                updateSyncDataInMemory(it)
                updateSyncDataInDataBase(it)
            }
        }
        return message
    }

    private fun postProcessMessage(message: IMBaseMessage?): IMBaseMessage? {
        if (message == null) {
            return message
        }
        return postMessageSync(message)
    }

    @Throws(IMSyncException::class)
    private fun preMessageSync(message: IMBaseMessage): IMBaseMessage? {
        if (!message.needSync) {
            return message
        }
        // An unseen type counts as sequence 0, so its first message passes only with preSeq 0.
        val syncData = syncMap[message.syncType] ?: IMSyncData(message.syncType, 0, 0)
        RemixLogger.v(TAG, "pre $message thisSeqId ${syncData.thisSeqId} and preSeq ${message.preSeq}")
        // Example: with a stored thisSeqId of 12, preSeq 12 passes, while preSeq 14 is a gap and
        // the message is dropped.
        if (syncData.thisSeqId == message.preSeq) {
            return message
        }
        val messageSend = IMSyncErrorMsg(IMSyncErrorMsg.IMSyncErrorData(syncData.syncType,
                syncData.thisSeqId, message.preSeq, message.thisSeq))
        RemixLogger.w(TAG, "message dropped $message")
        // The first gap for a type sends the error message and drops the message; another gap
        // before any message of that type is recorded throws instead.
        if (syncError[message.syncType] == true) {
            throw IMSyncException("sync error and send -3 message, $messageSend")
        } else {
            syncError[message.syncType] = true
            imManager.sendMessage(messageSend)
        }
        // Null stops intercept from calling proceed, so later interceptors never see the message.
        return null
    }

    @Throws(IMSyncException::class)
    private fun preProcessMessage(message: IMBaseMessage): IMBaseMessage? {
        if (!interest(message)) {
            return message
        }
        // Time messages skip the sequence check; only their timeInfo is applied.
        if (message is IMTimeMessage) {
            message.timeInfo?.let {
                val tsSec = it.now
                // values below the threshold are taken as seconds and converted to milliseconds
                val tsMs = if (tsSec < 2575820800) tsSec * 1000 else tsSec
                ServerClock.getInstance().correctTime(tsMs)
                syncIntervalSeconds = it.syncInterval
                RemixLogger.i("timer", "processMessage [IM长连接建立成功后]客户端本地校时serverTs=" + tsMs + "(" + tsMs + ")")
                RemixLogger.i(TAG, "sync time now = ${it.now}")
            }
            return message
        }
        return preMessageSync(message)
    }

    private fun updateSyncDataInDataBase(data: IMSyncData) {
        imManager.updateSyncData(data)
        RemixLogger.v(TAG, "update sync in database $data")
    }

    private fun updateSyncDataInMemory(data: IMSyncData) {
        syncMap[data.syncType] = data
        RemixLogger.v(TAG, "update sync $data")
    }


    /**
     * The observer is removed and the timer thread quit; isClosed is never reset, so a closed
     * instance stays inactive.
     */
    override fun close() {
        isClosed = true
        isInited = false
        try {
            imManager.connectState.removeObserver(connectStateObserver)
            timer?.threadHandler?.removeCallbacksAndMessages(null)
            timer?.quit()
            timer = null
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    @Throws(IMSyncException::class)
    override fun intercept(chain: MessageInterceptor.Chain): IMBaseMessage? {
        // A sequence is stored only after the rest of the chain returns non-null, so a message
        // that is dropped downstream does not advance it.
        val message = preProcessMessage(chain.pre())
        RemixLogger.v(TAG, "pre process message $message")
        return message?.let { postProcessMessage(chain.proceed(it)) }
    }

    override fun interest(message: IMBaseMessage): Boolean {
        return message is IMTimeMessage || message.needSync
    }

    fun sendHeartBeat() {
        // Types flagged in syncError are omitted; with an empty syncMap an empty SyncList is still
        // sent.
        val message = if (syncMap.size > 0) {
            val sync = mutableListOf<IMSyncRequestMsg.IMRequestSyncData>().apply {
                syncMap.forEach { (syncType, syncData) ->
                    if (syncError[syncType] != true) {
                        add(IMSyncRequestMsg.IMRequestSyncData(syncData))
                    }
                }
            }
            IMSyncRequestMsg(IMSyncRequestMsg.SyncList(sync))
        } else {
            IMSyncRequestMsg(IMSyncRequestMsg.SyncList())
        }
        imManager.sendMessage(message)
        RemixLogger.v(TAG, "sync heart beat $message")
    }

    companion object {
        const val TAG = "IMSync"
    }
}
