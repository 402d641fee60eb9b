/*
 * Keeps one process-wide socket session in companion-object state: the server address, the room id
 * and the callbacks that screens register. start() tears down any earlier session, then builds a
 * Datatransfer on the socket thread pool; initDatatransfer() copies the current callbacks into it,
 * hooks heartbeat failure, opens the connection and logs into the room. The flags disconnected,
 * connecting and connected control re-entry: a heartbeat failure clears connecting, waits one tick
 * and calls restart(), which rebuilds the Datatransfer only while the session is neither
 * connecting nor disconnected. setIP, setPort and setRoomId must run before start(). disconnect()
 * ends the session and drops every callback.
 */
package com.dramenia.client.socket

import com.dramenia.base.threadpool.SocketPoolHolder
import com.dramenia.client.bean.VipMsgInfo
import com.dramenia.client.util.errorLog
import com.dramenia.client.util.parseInt
import com.dramenia.client.viewmodel.FBUploadActionViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Has no instance members; every caller shares the state and methods of the companion object, so
 * only one session exists per process.
 */
class SocketController {
    companion object {
        val TAG = "SocketController"
        var SOCKET_IP: String? = null
        /**
         * Kept as text and turned into a number with parseInt only when a Datatransfer is built.
         */
        var SOCKET_PORT: String? = null
        var roomId: String? = null
        /**
         * Starts true, so restart() does nothing until start() has cleared it.
         */
        @Volatile var disconnected = true
        @Volatile var connecting = false
        @Volatile var connected = false
        /**
         * Replaced with a new object on every connect or reconnect, never reused; each send method
         * reads it when its coroutine runs, and the safe call skips the send when it is null.
         */
        @Volatile internal var dataTransfer: Datatransfer? = null
        // 心跳失败，重连的job
        var connectServerFailedJob: Job? = null
        // 重新走socket流程的job
        var restartJob: Job? = null
        // the first connect runs here, so end() can cancel it
        private val socketScope = CoroutineScope(SocketPoolHolder.socketPool + SupervisorJob())
        // 各种回调方法
        var micStateProcessor: ((String) -> Unit)? = null
        /**
         * These hold the latest registered callbacks, but Datatransfer gets its own copies only in
         * initDatatransfer, so a callback registered after connecting reaches the socket at the
         * next connect or reconnect.
         */
        var entranceTestProcessor: ((Int, Int) -> Unit)? = null
        var startTakePhotoProcessor: ((Int) -> Unit)? = null
        var groupInfoProcessor: ((String) -> Unit)? = null
        var racefirstProcessor: ((String) -> Unit)? = null
        var racefirstResultProcessor: ((String) -> Unit)? = null
        var classmatesOnlineProcessor: ((String) -> Unit)? = null
        // vip直播课
        var vipReceiveVideoInfoProcessor: ((String) -> Unit)? = null
        var vipReceiveVideoStateProcessor: ((String) -> Unit)? = null
        var vipReceiveRefreshVideoProcessor: (() -> Unit)? = null
        var vipReceiveOneChatMsgProcessor: ((String) -> Unit)? = null
        var vipReceiveChatListProcessor: ((String) -> Unit)? = null
        var vipReceiveAnswerTeacherProcessor: ((String) -> Unit)? = null
        var vipReceiveAnswerEndProcessor: (() -> Unit)? = null
        var vipReceiveAnswerBoardUrlProcessor: ((String) -> Unit)? = null
        var vipReceiveAnswerBoardEndProcessor: (() -> Unit)? = null

        /**
         * apply returns the companion itself, so calls chain as
         * setIP(ip).setPort(port).setRoomId(id).start().
         */
        fun setIP(ip: String) = apply {
            SOCKET_IP = ip
        }

        fun setPort(port: String) = apply {
            SOCKET_PORT = port
        }

        fun setRoomId(id: String) = apply {
            roomId = id
        }

        /**
         * True when any of address, port or room id is null, empty or only whitespace; start() and
         * resetDatatransfer() then return without connecting.
         */
        private fun doNothing() = SOCKET_IP.isNullOrBlank() || SOCKET_PORT.isNullOrBlank() || roomId.isNullOrBlank()

        fun start() {
            // ip、port、roomId为空，当逻辑错误
            if (doNothing()) {
                return
            }

            // Cancels pending retry and restart jobs and clears the old Datatransfer first, so the
            // check below normally passes and two sessions never run side by side.
            end()
            if (dataTransfer == null) {
                // The flags are set before the launch, so a restart() during the first connect
                // returns at its early check.
                disconnected = false
                connecting = true
                // Runs in socketScope so that end() can cancel a first connect still in progress.
                socketScope.launch {
                    dataTransfer = Datatransfer(SOCKET_IP, parseInt(SOCKET_PORT))
                    initDatatransfer()
                }
            }
        }

        /**
         * 重新走socket流程
         */
        fun restart() {
            // Cleared even when the method returns early, so callers see the session as down at
            // once.
            connected = false
            if (connecting || disconnected) {
                return
            }
            synchronized(connecting) {
                // Checked again inside the lock, because the unlocked check above may be stale by
                // now.
                if (!connecting && !disconnected) {
                    connecting = true
                    // Keeps at most one restart in flight; a newer request cancels the older one.
                    if (restartJob != null) {
                        restartJob?.cancel()
                        restartJob = null
                    }
                    // Uses a fresh scope rather than socketScope, so end() stops this work only
                    // through restartJob.cancel().
                    restartJob = CoroutineScope(SocketPoolHolder.socketPool + SupervisorJob()).launch {
                        // The old Datatransfer is cleared before its replacement is built.
                        dataTransfer?.clearServer()
                        dataTransfer = Datatransfer(SOCKET_IP, parseInt(SOCKET_PORT))
                        initDatatransfer()
                    }
                }
            }
        }

        /**
         * 停止连接并取消相关的job
         */
        fun end() {
            // Does not touch connecting or disconnected; start() and disconnect() set those
            // themselves.
            errorLog(TAG, "end")
            connected = false
            connectServerFailedJob?.cancel()
            restartJob?.cancel()
            if (dataTransfer != null) {
                dataTransfer?.clearServer()
                dataTransfer = null
            }
            // Cancels only children of socketScope, which is the first-connect coroutine from
            // start().
            socketScope.coroutineContext.cancelChildren()
        }

        /**
         * 关闭socket，这个时候不用区分具体场景，都会关闭socket，并清空各种回调
         */
         fun disconnect() {
            errorLog(TAG, "disconnect")
            // disconnected is set before end() runs, so from here on restart() and
            // resetDatatransfer() both return at once.
            connecting = false
            disconnected = true
            end()
            // After this, a later start() passes null callbacks to Datatransfer unless screens
            // register them again.
            micStateProcessor = null
            startTakePhotoProcessor = null
            entranceTestProcessor = null
            groupInfoProcessor = null
            racefirstProcessor = null
            racefirstResultProcessor = null
            classmatesOnlineProcessor = null
            vipReceiveVideoInfoProcessor = null
            vipReceiveVideoStateProcessor = null
            vipReceiveRefreshVideoProcessor = null
            vipReceiveOneChatMsgProcessor = null
            vipReceiveChatListProcessor = null
            vipReceiveAnswerTeacherProcessor = null
            vipReceiveAnswerEndProcessor = null
            vipReceiveAnswerBoardUrlProcessor = null
            vipReceiveAnswerBoardEndProcessor = null
         }

        /**
         * socket正常连接上清空状态
         */
        fun resetState() {
            // Clearing connecting lets the next heartbeat failure start a restart; the success
            // action is uploaded only when a room id is set.
            connected = true
            connecting = false
            roomId?.let {
                FBUploadActionViewModel.uploadAction(it, "OS_socket_connect_s")
            }
        }

        /**
         * 初始化 Datatransfer，设置各种回调，心跳异常时的回调也在这里设置
         */
        internal fun initDatatransfer() {
            errorLog(TAG, "initDatatransfer")
            // Does nothing when dataTransfer is null, for example when end() ran in between.
            dataTransfer?.let {
                it._mic_state_processor = micStateProcessor
                it._entrance_test_processor = entranceTestProcessor
                it._start_takephoto_processor = startTakePhotoProcessor
                it._groupinfo_processor = groupInfoProcessor
                it._racefirst_processor = racefirstProcessor
                it._racefirst_result_processor = racefirstResultProcessor
                it._classmates_online_processor = classmatesOnlineProcessor
                // vip
                it._vip_receive_video_info_processor = vipReceiveVideoInfoProcessor
                it._vip_receive_video_state_processor = vipReceiveVideoStateProcessor
                it._vip_receive_refresh_video_processor = vipReceiveRefreshVideoProcessor
                it._vip_receive_one_chat_msg_processor = vipReceiveOneChatMsgProcessor
                it._vip_receive_chat_list_processor = vipReceiveChatListProcessor
                it._vip_receive_answer_teacher_processor = vipReceiveAnswerTeacherProcessor
                it._vip_receive_answer_end_processor = vipReceiveAnswerEndProcessor
                it._vip_receive_answer_board_url_processor = vipReceiveAnswerBoardUrlProcessor
                it._vip_receive_answer_board_end_processor = vipReceiveAnswerBoardEndProcessor
                // 设置心跳异常的回调
                it._connectServerFailedRetry = {
                    connectServerFailedProcessor()
                }
                // The server is set up before login, which sends the room id parsed as a number.
                it.initServer()
                it.login(parseInt(roomId))
            }
        }

        /**
         * 重置dataTransfer
         */
        private fun resetDatatransfer() {
            // Rebuilds the Datatransfer like restart(), but keeps no job handle and leaves the
            // connecting and connected flags as they are.
            if (doNothing()) {
                return
            }
            if (connecting || disconnected) {
                return
            }
            synchronized(connecting) {
                if (!connecting && !disconnected) {
                    errorLog(TAG, "resetDatatransfer")
                    CoroutineScope(SocketPoolHolder.socketPool + SupervisorJob()).launch {
                        dataTransfer?.clearServer()
                        dataTransfer = Datatransfer(SOCKET_IP, parseInt(SOCKET_PORT))
                        initDatatransfer()
                    }
                }
            }
        }

        /**
         * 心跳异常，与服务器意外中断恢复
         */
        private fun connectServerFailedProcessor() {
            errorLog(TAG, "connectServerFailedProcessor")

            // Only one pending retry is kept; a repeated failure cancels the earlier wait and
            // starts a new one.
            if (connectServerFailedJob != null) {
                connectServerFailedJob?.cancel()
                connectServerFailedJob = null
            }
            connectServerFailedJob = CoroutineScope(SocketPoolHolder.socketPool + SupervisorJob()).launch {
                // connecting is cleared so that restart() retries after one heartbeat tick;
                // end() cancels the wait, and restart() does nothing after disconnect().
                connecting = false
                // delay is cancellable, so end() cancelling this job stops the retry before
                // restart() runs.
                delay(HEART_TICK_TIME)
                restart()
            }

            // The failure action is uploaded at once, while the retry waits on the pool.
            roomId?.let {
                FBUploadActionViewModel.uploadAction(it, "OS_socket_connect_f")
            }
        }

        /**
         * Each register method wraps the callback in a new lambda and replaces the earlier one, so
         * every event has at most one listener.
         */
        fun registerStartTakePhotoCallback(callback: (Int) -> Unit) {
            startTakePhotoProcessor = { callback(it) }
        }

        fun registerEntranceTestCallback(callback: (Int, Int) -> Unit) {
            entranceTestProcessor = { first, second -> callback(first, second) }
        }

        fun registerGroupInfoCallback(callback: (String) -> Unit) {
            groupInfoProcessor = { callback(it) }
        }

        fun registerRaceFirstCallback(callback: (String) -> Unit) {
            racefirstProcessor = { callback(it) }
        }

        fun registerRaceFirstResultCallback(callback: (String) -> Unit) {
            racefirstResultProcessor = { callback(it) }
        }

        fun registerClassmatesOnlineProcessor(callback: (String) -> Unit) {
            classmatesOnlineProcessor = { callback(it) }
        }

        /**
         * Writes the same field as registerVipMicStateCallback, so whichever of the two runs last
         * receives mic state.
         */
        fun registerAllAudioEventCallback(callback: (String) -> Unit) {
            micStateProcessor = { callback(it) }
        }

        /**
         * Each send launches on a new scope that end() and disconnect() do not cancel, so a send
         * already launched still runs against whatever dataTransfer holds then.
         */
        fun sendHandsUp() {
            CoroutineScope(SocketPoolHolder.socketPool + SupervisorJob()).launch {
                dataTransfer?.send_handsup()
            }
        }

        fun sendRaceFirst() {
            CoroutineScope(SocketPoolHolder.socketPool + SupervisorJob()).launch {
                dataTransfer?.send_racefirst()
            }
        }

        fun sendHomeWork(url: String) {
            CoroutineScope(SocketPoolHolder.socketPool + SupervisorJob()).launch {
                dataTransfer?.send_homework(url)
            }
        }

        fun sendVipHomeWork(url: String) {
            CoroutineScope(SocketPoolHolder.socketPool + SupervisorJob()).launch {
                dataTransfer?.send_vip_homework(url)
            }
        }

        fun sendEntranceTest(url: String) {
            CoroutineScope(SocketPoolHolder.socketPool + SupervisorJob()).launch {
                dataTransfer?.send_entrance_test(url)
            }
        }

        /**
         * Shares micStateProcessor with registerAllAudioEventCallback; registering here replaces
         * that listener.
         */
        fun registerVipMicStateCallback(callback: (String) -> Unit) {
            micStateProcessor = { callback(it) }
        }

        fun registerVipReceiveVideoStateCallback(callback: (String) -> Unit) {
            vipReceiveVideoStateProcessor = { callback(it) }
        }

        fun registerVipReceiveVideoInfoCallback(callback: (String) -> Unit) {
            vipReceiveVideoInfoProcessor = { callback(it) }
        }

        fun registerVipRefreshVideoCallback(callback: () -> Unit) {
            vipReceiveRefreshVideoProcessor = { callback() }
        }

        fun registerVipReceiveOneChatMsgCallBack(callback: (String) -> Unit) {
            vipReceiveOneChatMsgProcessor = { callback(it) }
        }

        fun registerVipReceiveChatListCallback(callback: (String) -> Unit) {
            vipReceiveChatListProcessor = { callback(it) }
        }

        fun registerVipReceiveAnswerTeacherCallback(callback: (String) -> Unit) {
            vipReceiveAnswerTeacherProcessor = { callback(it) }
        }

        fun registerVipReceiveAnswerEndCallback(callback: () -> Unit) {
            vipReceiveAnswerEndProcessor = { callback() }
        }

        fun registerVipReceiveAnswerBoardUrlCallback(callback: (String) -> Unit) {
            vipReceiveAnswerBoardUrlProcessor = { callback(it) }
        }

        fun registerVipReceiveAnswerBoardEndCallback(callback: () -> Unit) {
            vipReceiveAnswerBoardEndProcessor = { callback() }
        }

        fun sendContentShot(url: String) {
            CoroutineScope(SocketPoolHolder.socketPool + SupervisorJob()).launch {
                dataTransfer?.send_content_shot(url)
            }
        }

        fun sendVipCourseState(state: Int) {
            CoroutineScope(SocketPoolHolder.socketPool + SupervisorJob()).launch {
                dataTransfer?.send_vip_course_state(state)
            }
        }

        /**
         * All five values go to Datatransfer unchanged, in the same order.
         */
        fun sendVipCourseStateAndProgress(state: Int, url: String, position: Int, seq: Int, courseId: String) {
            CoroutineScope(SocketPoolHolder.socketPool + SupervisorJob()).launch {
                dataTransfer?.send_vip_course_state_and_progress(state, url, position, seq, courseId)
            }
        }

        fun sendVipRequestChat() {
            CoroutineScope(SocketPoolHolder.socketPool + SupervisorJob()).launch {
                dataTransfer?.send_vip_request_chat()
            }
        }

        fun sendVipRequestChatOther(tag: String) {
            CoroutineScope(SocketPoolHolder.socketPool + SupervisorJob()).launch {
                dataTransfer?.send_vip_request_chat_other(tag)
            }
        }

        /**
         * The message object and classroom id are handed on as given; this method builds no
         * message itself.
         */
        fun sendChatMessage(item: VipMsgInfo, classroomId: String) {
            CoroutineScope(SocketPoolHolder.socketPool + SupervisorJob()).launch {
                dataTransfer?.send_chat_message(item, classroomId)
            }
        }
    }
}
