/*
 * Keeps one TCP connection from a student client to a classroom server and runs it on a coroutine
 * loop in SocketPoolHolder.socketPool. login(roomid) connects, sends the login and chat-list
 * requests directly, then switches transfer on and starts the loop. Each loop pass resets the link
 * after an error, reconnects, reads and dispatches incoming messages to the registered callbacks,
 * sends one buffered message, queues heartbeats and watches for server ticks. The loop and the
 * public send methods share the reader, writer and socket fields, the error and transfer flags,
 * the outgoing list and server_tick_time. clearServer stops the loop, drops every callback and
 * closes the link.
 */
package com.dramenia.client.socket

import com.dramenia.base.threadpool.SocketPoolHolder
import com.dramenia.client.bean.VipMsgInfo
import com.dramenia.client.config.UserSession
import com.dramenia.client.util.coroutinesThreadInfo
import com.dramenia.client.util.errorLog
import com.dramenia.client.util.getStudentName
import com.dramenia.client.util.parseInt
import com.dramenia.client.util.showToast
import java.net.InetSocketAddress
import java.net.Socket
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch

/**
 * Each alias is already a nullable function type, so fields declared with them start as null and
 * are called with ?.invoke, which skips any callback not set.
 */
typealias DataTransferProcess<T> = ((T) -> Unit)?
typealias DataTransferBiProcess = ((a: Int, b: Int) -> Unit)?
typealias DataTransferAction = (() -> Unit)?
open class Datatransfer (server_ip_address: String, server_port: String) {
    var TAG: String = "Datatransfer"

    /*private value*/
    private var _mReader: MSGReader? = null
    private var _mWriter: MSGWriter? = null
    // While this is non-null, connectServer returns ERR_NO_CHANGED without connecting, so only
    // initServer's reset lets a new socket be opened.
    var _server: Socket? = null
    private var _send_count = 0
    // Outgoing buffer drained one entry per pass by sendBufferedMSG; in this class only keepLive
    // adds to it, and both sides lock on the list itself.
    var _list: ArrayList<BasicMessage> = ArrayList()

    // Set by a failed connect or by a reader or writer error, and cleared only by initServer;
    // while set, connectServer and sendBufferedMSG do nothing and readAndProcess reads nothing.
    private var _is_error = false
    // Turned on by startTrans and off by initServer; the loop reads, sends, heartbeats and checks
    // server ticks only while it is on.
    private var _transfer_switch = false

    // Volatile because startWorkLoop and clearServer replace or cancel it from threads other than the loop.
    @Volatile
    var workLoopJob: Job? = null

    /*userinfo*/
    var roomid: Int = 0
    // Parsed once at construction from the session student id; it goes into outgoing messages and
    // is compared with the target id of answer-board messages.
    var stuid = parseInt(UserSession.StudentSession.getStudent()?.id)
    // Read once at construction and written into the login, heartbeat, race, hands-up and
    // chat-other messages.
    var name = getStudentName()

    // Written by startWorkLoop on the caller's thread and by the dispatcher on the pool, and read by the
    // watchdog on the pool.
    @Volatile
    var server_tick_time: Long = System.currentTimeMillis()

    // The secondary constructor maps a null address to an empty string, so the address is never
    // null here.
    var _server_ip_address: String = server_ip_address
    var _server_port: String = server_port

    // SocketController builds it with the port already parsed.
    constructor(server_ip_address: String?, server_port: Int) : this(server_ip_address ?: "", server_port.toString())

    /*callback processors*/
    var _mic_state_processor: DataTransferProcess<String>? = null
    // Receives the two ints read from a ROUTER_ENTRANCE_TEST message, total first and finished
    // second.
    var _entrance_test_processor: DataTransferBiProcess? = null
    var _start_takephoto_processor: DataTransferProcess<Int>? = null
    var _groupinfo_processor: DataTransferProcess<String>? = null
    var _racefirst_processor: DataTransferProcess<String>? = null
    var _racefirst_result_processor: DataTransferProcess<String>? = null
    // Called by login when the connection cannot be opened; login then returns without starting
    // the loop.
    var _connectServerFailedRetry: DataTransferAction = null
    var _classmates_online_processor: DataTransferProcess<String>? = null
    var _vip_receive_video_info_processor: DataTransferProcess<String>? = null
    var _vip_receive_refresh_video_processor: DataTransferAction = null
    var _vip_receive_video_state_processor: DataTransferProcess<String>? = null
    var _vip_receive_chat_list_processor: DataTransferProcess<String>? = null
    var _vip_receive_one_chat_msg_processor: DataTransferProcess<String>? = null
    var _vip_receive_answer_teacher_processor: DataTransferProcess<String>? = null
    var _vip_receive_answer_end_processor: DataTransferAction = null
    var _vip_receive_answer_board_url_processor: DataTransferProcess<String>? = null
    var _vip_receive_answer_board_end_processor: DataTransferAction = null

    /*error flag*/
    private fun isError(): Boolean {
        return _is_error
    }
    private fun setError() {
        _is_error = true
    }

    /*connection setups*/
    fun initServer() {
        try {
            _mReader?.also {
                it.setError()
                _mReader = null }
        } catch (e: Exception) {
            errorLog(TAG,e.stackTraceToString())
        }
        try {
            _mWriter?.also {
                it.setError()
                _mWriter = null }
        } catch (e: Exception) {
            errorLog(TAG,e.stackTraceToString())
        }
        try {
            _server?.also {
                it.keepAlive = false
                // Each shutdown and close step has its own try, so one that throws does not keep
                // the later ones from running or _server from being nulled.
                try { it.shutdownInput() } catch (e: Exception) { }
                try { it.shutdownOutput() } catch (e: Exception) { }
                try { it.close() } catch (e: Exception) {  }
                try { it.channel?.close() } catch (e: Exception) { }
                _server = null }
        } catch (e: Exception) { }
        catch (e: Error) { }
        // With transfer off, a reconnected socket is not read from or written to by the loop until
        // startTrans runs again.
        _transfer_switch = false
        _is_error = false
    }
    // Returns ERR_OK only when this call opened a new socket. It returns ERR_NO_CHANGED when the
    // error flag is set, a socket is already open, or the attempt was cancelled or failed. A
    // failure sets the error flag, so the loop's next checkDatatransferState resets the link and
    // asks for a restart.
    private fun connectServer(): Int {
        if ( isError() ) {
            return ERR_NO_CHANGED
        }
        if ( _server != null ) {
            return ERR_NO_CHANGED
        }
        var result: Int = ERR_NO_CHANGED

        try {
            // Parsing the port inside the try sends a bad port string to the catch below, where it
            // sets the error flag like a refused connection.
            val address = InetSocketAddress(_server_ip_address, Integer.parseInt(_server_port))
            _server = Socket()
            // Connect waits up to 5000 ms before throwing.
            _server?.connect(address, 5000)
            _server?.keepAlive = true

            _mReader = MSGReader(_server!!)
            _mWriter = MSGWriter(_server!!)

            result = ERR_OK
        } catch (e: CancellationException) {
        } catch (e: Exception) {
            errorLog(TAG,e.stackTraceToString())
            setError()
        } catch (e: Error) {
            errorLog(TAG,e.stackTraceToString())
            setError()
        }
        return result
    }
    // Reads and dispatches messages until the reader is gone, Read returns null or the reader
    // reports an error. Since i starts at 0 and the test is i <= MAX_READING_CIRCLE, a limit of 3
    // allows up to 4 messages per call. It returns ERR_OK if at least one message was dispatched.
    private fun readAndProcess(): Int {
        var ret: Int = ERR_NO_CHANGED
        var i = 0

        while (!isError() && i <= MAX_READING_CIRCLE) {
            val reader = _mReader
            if (reader == null) {
                break
            } else {
                try {
                    val msg = reader.Read()
                    // The reader's error is checked before msg is used, so a message returned by a
                    // reader that has just failed is dropped and this transfer's error flag is
                    // set.
                    if(_mReader!!.isError()) {
                        setError()
                        break
                    }
                    if(msg!=null){
                        msgDispatcher(msg)
                        i++
                    } else {
                        break
                    }
                } catch (e: Exception) { }
                catch (e: Error) { }
            }
        }
        if (i > 0) {
            ret = ERR_OK
        }
        return ret
    }
    // Sends at most one message per call, in queue order. _send_count is the index of the next
    // unsent entry; each sent entry is taken off the list, so it stays 0.
    private fun sendBufferedMSG(): Int {
        if ( isError() ) { return ERR_NO_CHANGED }
        try {
            synchronized(_list) {
                if ( _list.size > _send_count ) {
                    _mWriter?.also { _mWriter!!.sendMSG(_list.removeAt(_send_count)) }
                } else {
                    return ERR_NO_CHANGED
                }
            }
            // A writer that failed while sending sets the error flag, so the next pass resets the
            // link.
            _mWriter?.also { if ( it.isError() ) setError() }
        } catch (e: Exception) {
        } catch (e: Error) {
        }
        // Reaching this line means the queue held an entry, so the loop counts it as a send and
        // restarts its heartbeat timer.
        return ERR_OK
    }
    private fun getTransferState(): Boolean {
        return _transfer_switch
    }
    // login calls this just before startWorkLoop, so the first loop pass already reads and sends.
    fun startTrans(): Int {
        _transfer_switch = true
        return ERR_OK
    }
    // After a read or write error the link is reset, and SocketController.restart() connects a
    // new transfer that logs in again: a reset leaves this one with transfer off and no login.
    private fun checkDatatransferState() : Int {
        if (isError()) {
            initServer()
            SocketController.restart()
        }
        return ERR_OK
    }

    // Cancelling the previous job first keeps one loop per transfer. Resetting server_tick_time
    // makes the watchdog measure from the loop start rather than from construction.
    private fun startWorkLoop() {
        workLoopJob?.also { it.cancel() }
        workLoopJob = null
        server_tick_time = System.currentTimeMillis()

        // Each call builds a fresh scope with its own SupervisorJob, so the loop is stopped only
        // through workLoopJob.
        workLoopJob = CoroutineScope(SocketPoolHolder.socketPool+ SupervisorJob()).launch {
            try {
                // circle_count counts passes since the last pause. last_sending_time starts at 0,
                // so on the first pass with an empty queue the heartbeat check is true and
                // keepLive queues a message at once.
                var circle_count = 0
                var last_sending_time = 0L
                while (true) {
                    // This sits outside the inner try, so cancellation thrown here reaches the
                    // outer catch and ends the loop. A cancellation thrown by delay inside the
                    // inner try is only logged, and the next pass ends the loop here.
                    ensureActive()
                    circle_count++
                    try {
                        // Read once at the start of the pass, so a reset later in this pass does
                        // not skip this pass's read and send steps; those then find no reader or
                        // writer.
                        val working_state = getTransferState()
                        var sleep_mode = false
                        // connectServer runs right after this, so after a reset has cleared the
                        // error flag a new socket is opened in the same pass, alongside the
                        // restart SocketController was asked for.
                        if (checkDatatransferState() != ERR_OK) {
                            sleep_mode = true
                        }
                        if (connectServer() == ERR_OK) {
                            sleep_mode = false
                        }
                        if ( working_state ) {
                            if (readAndProcess() == ERR_OK) {
                                sleep_mode = false
                            }
                        }
                        if ( working_state ) {
                            if (sendBufferedMSG() == ERR_OK) {
                                sleep_mode = false
                                last_sending_time = System.currentTimeMillis()
                            }
                        }
                        // The heartbeat fires only after HEART_TICK_TIME without a buffered send.
                        // keepLive only queues it, so it is written by sendBufferedMSG on a later
                        // pass.
                        if ( working_state && System.currentTimeMillis() - last_sending_time > HEART_TICK_TIME ) {
                            last_sending_time = System.currentTimeMillis()
                            keepLive()
                        }

                        // msgDispatcher refreshes server_tick_time on each SERVER_TICK. Resetting
                        // it here before asking for a restart means one toast and one restart per
                        // silent window, not one per pass.
                        if ( working_state && System.currentTimeMillis() - server_tick_time > SERVER_HEART_TICK_TIME){
                            errorLog(TAG, "NO SERVER_TICK")
                            server_tick_time = System.currentTimeMillis()
                            showToast("当前网络状况不稳定~")
                            SocketController.restart()
                        }

                        // checkDatatransferState returns ERR_OK on every path, so sleep_mode stays
                        // false. The loop therefore pauses for DEFAULT_SLEEP_TIME once every
                        // MAX_WORKING_CIRCLE + 1 passes: with a limit of 2, passes 1 to 3 run and
                        // the third one sleeps.
                        if ( sleep_mode || circle_count > MAX_WORKING_CIRCLE) {
                            circle_count = 0
                            delay(DEFAULT_SLEEP_TIME.toLong())
                        }
                    } catch (e: CancellationException) {
                        errorLog(TAG,e.stackTraceToString())
                    } catch (e: Exception) {
                        errorLog(TAG,e.stackTraceToString())
                    } catch (e: Error) {
                        errorLog(TAG,e.stackTraceToString())
                    }
                }
            } catch (e: Exception) {
            }
        }
    }

    /*msg buffer handler*/
    private fun addMsgToBuffer(msg: BasicMessage) {
        // Same lock as sendBufferedMSG, so an entry is never added while another is being removed.
        synchronized(_list) {
            _list.add(msg)
        }
    }

    // Cancels the loop before nulling the callbacks, so any message still dispatched finds no
    // callback to call. initServer then closes the link and leaves _mWriter null, which a login
    // still under way checks before starting a loop.
    fun clearServer() {
        workLoopJob?.also { it.cancel() }
        workLoopJob = null

        _mic_state_processor = null
        _entrance_test_processor = null
        _start_takephoto_processor = null
        _groupinfo_processor = null
        _racefirst_processor = null
        _racefirst_result_processor = null
        _connectServerFailedRetry = null
        _classmates_online_processor = null
        _vip_receive_video_info_processor = null
        _vip_receive_video_state_processor = null
        _vip_receive_refresh_video_processor = null
        _vip_receive_chat_list_processor = null
        _vip_receive_one_chat_msg_processor = null
        _vip_receive_answer_teacher_processor = null
        _vip_receive_answer_end_processor = null
        _vip_receive_answer_board_url_processor = null
        _vip_receive_answer_board_end_processor = null

        initServer()
    }

    // The header is read as an int, a type byte, one byte that is skipped and an app-id byte. Two
    // separate chains follow, one on the type and one on the app id, so one message can match a
    // branch in each. Each read there continues from where the previous read stopped.
    private fun msgDispatcher(msg: BasicMessage) {
        msg.ReadInt()
        val msg_type: Byte = msg.ReadByte()
        msg.ReadByte()
        val msg_appid: Byte = msg.ReadByte()
        // Refreshes the timestamp the loop's watchdog compares against SERVER_HEART_TICK_TIME.
        if (msg_type == MSG.SERVER_TICK) {
            server_tick_time = System.currentTimeMillis()
            errorLog(TAG, "SERVER_TICK")
        } else if (msg_type == MSG.CHATMESSAGE) {
            val content = msg.ReadString()
            _vip_receive_one_chat_msg_processor?.invoke(content)
            errorLog(TAG,"GOT CHAT MESSAGE BACK $content")
        } else if (msg_type == MSG.REQCHATMESSAGE) {
            val content = msg.ReadString()
            _vip_receive_chat_list_processor?.invoke(content)
            errorLog(TAG,"GOT CHAT MESSAGE LIST BACK $content")
        } else if (msg_type == MSG.VIP_REQUEST_CHAT_OTHER_BACK) {
            val content = msg.ReadString()
            _vip_receive_answer_teacher_processor?.invoke(content)
            errorLog(TAG,"GOT VIP_REQUEST_CHAT_OTHER_BACK $content")
        } else if (msg_type == MSG.VIP_REQUEST_CHAT_OTHER_END) {
            _vip_receive_answer_end_processor?.invoke()
            errorLog(TAG,"GOT VIP_REQUEST_CHAT_OTHER_END")
        }
        if (msg_appid == MSG.SEND_GROUP_INFO) {
            _groupinfo_processor?.invoke(msg.ReadString())
            errorLog(TAG, "SEND_GROUP_INFO")
        } else if (msg_appid == MSG.RACE_FIRST_START) {
            _racefirst_processor?.invoke(msg.ReadString())
            errorLog(TAG, "RACE_FIRST_START")
        } else if (msg_appid == MSG.RACE_FIRST_END) {
            _racefirst_result_processor?.invoke(msg.ReadString())
            errorLog(TAG, "RACE_FIRST_END")
        } else if (msg_appid == MSG.ROUTER_ALL_MIC) {
            _mic_state_processor?.invoke(msg.ReadString())
            errorLog(TAG, "ROUTER_ALL_MIC")
        } else if (msg_appid == MSG.ROUTER_CHAT_ONLINE) {
            _classmates_online_processor?.invoke(msg.ReadString())
            errorLog(TAG, "ROUTER_CHAT_ONLINE")
        } else if (msg_appid == MSG.ROUTER_ENTRANCE_TEST) {
            val total = msg.ReadInt()
            val finished = msg.ReadInt()
            _entrance_test_processor?.invoke(total, finished)
            errorLog(TAG, "ROUTER_ENTRANCE_TEST")
        } else if (msg_appid == MSG.ROUTER_START_TAKEPHOTO) {
            _start_takephoto_processor?.invoke(msg.ReadInt())
            errorLog(TAG, "ROUTER_START_TAKEPHOTO")
        } else if (msg_appid == MSG.VIP_ROUTER_SERVER_VIDEO_STATE) {
            _vip_receive_video_state_processor?.invoke(msg.ReadString())
            errorLog(TAG, "VIP_ROUTER_SERVER_VIDEO_STATE")
        } else if (msg_appid == MSG.VIP_ROUTER_VIDEO_PROGRESS) {
            _vip_receive_video_info_processor?.invoke(msg.ReadString())
            errorLog(TAG, "VIP_ROUTER_VIDEO_PROGRESS")
        } else if (msg_appid == MSG.VIP_ROUTER_VIDEO_REFRESH) {
            // The refresh callback takes no argument; the string payload is read only for the log
            // line.
            _vip_receive_refresh_video_processor?.invoke()
            errorLog(TAG, "VIP_ROUTER_VIDEO_REFRESH :${msg.ReadString()}")
        } else if (msg_appid == MSG.VIP_ANSWER_BOARD_URL) {
            // The target id and the url are both read before the check, so a message addressed to
            // another student, say id 12 when stuid is 7, is fully consumed and then ignored.
            val to = msg.ReadInt()
            val url = msg.ReadString()
            if (to == stuid) {
                _vip_receive_answer_board_url_processor?.invoke(url)
                errorLog(TAG, "VIP_ANSWER_BOARD_URL :$url")
            }
        } else if (msg_appid == MSG.VIP_ANSWER_BOARD_END) {
            val to = msg.ReadInt()
            if (to == stuid) {
                _vip_receive_answer_board_end_processor?.invoke()
                errorLog(TAG, "VIP_ANSWER_BOARD_END")
            }
        }
    }

    /*actions*/
    fun login(roomid: Int) {
        coroutinesThreadInfo("start login $_server_ip_address")

        this.roomid = roomid

        val connect_status = connectServer()
        coroutinesThreadInfo("connectServer:$connect_status")
        if (connect_status < 0 ) {
            _connectServerFailedRetry?.invoke()
            return
        }
        login()
        requestChatList()
        SocketController.resetState()
        // clearServer() may have run while this login was under way: that transfer is done and
        // starts no loop.
        if (_mWriter == null) return
        coroutinesThreadInfo("begin to fa")
        startTrans()
        startWorkLoop()
    }
    // Layout: room id int, STU_LOGIN byte, student id int, name string. Any exception while
    // building or sending is swallowed, and login() goes on to the chat-list request.
    private fun login() {
        if (_mWriter != null) {
            try {
                val msg = BasicMessage()
                msg.WriteInt(roomid)
                msg.WriteByte(MSG.STU_LOGIN)
                msg.WriteInt(stuid)
                msg.WriteString(name)
                _mWriter?.also { it.sendNow(msg) }
            } catch (e: Exception) {
            }
        }
    }

    // Layout: room id int, KEEP_LIVE byte, name string, queued into _list instead of sent at once.
    private fun keepLive() {
        errorLog(TAG, "KEEP_LIVE")
        val msg = BasicMessage()
        msg.WriteInt(roomid)
        msg.WriteByte(MSG.KEEP_LIVE)
        msg.WriteString(name)
        addMsgToBuffer(msg)
    }

    /*public actions*/
    fun raceFirst() {
        if (_mWriter != null) {
            val msg = BasicMessage()
            msg.WriteInt(roomid)
            msg.WriteByte(MSG.SEND)
            msg.WriteByte(MSG.PUBLICAPPID)
            msg.WriteByte(MSG.SEND_RACE_FIRST)
            msg.WriteInt(253)
            msg.WriteString(name)
            _mWriter?.also { it.sendNow(msg) }
        } else SocketController.restart()
    }
    fun handsUp() {
        if (_mWriter != null) {
            val msg = BasicMessage()
            msg.WriteInt(roomid)
            msg.WriteByte(MSG.SEND)
            msg.WriteByte(MSG.PUBLICAPPID)
            msg.WriteByte(MSG.SEND_HANDS_UP)
            msg.WriteInt(stuid)
            msg.WriteString(name)
            _mWriter?.also { it.sendNow(msg) }
        } else SocketController.restart()
    }
    fun sendHomework(url: String) {
        if (_mWriter != null) {
            val msg = BasicMessage()
            msg.WriteInt(roomid)
            msg.WriteByte(MSG.SEND)
            msg.WriteByte(MSG.HOMDWORKAPPID)
            msg.WriteByte(MSG.HOMEWORK)
            msg.WriteInt(stuid)
            msg.WriteString(url)
            _mWriter?.also { it.sendNow(msg) }
        } else SocketController.restart()
    }
    fun sendVipHomework(url: String) {
        if (_mWriter != null) {
            val msg = BasicMessage()
            msg.WriteInt(roomid)
            msg.WriteByte(MSG.SEND)
            msg.WriteByte(MSG.HOMDWORKAPPID)
            msg.WriteByte(MSG.VIPHOMEWORK)
            msg.WriteInt(stuid)
            msg.WriteString(url)
            _mWriter?.also { it.sendNow(msg) }
        } else SocketController.restart()
    }
    fun sendEntrancetest(url: String) {
        if (_mWriter != null) {
            val msg = BasicMessage()
            msg.WriteInt(roomid)
            msg.WriteByte(MSG.SEND)
            msg.WriteByte(MSG.ENTRANCETESTAPPID)
            msg.WriteByte(MSG.ENTRANCETEST)
            msg.WriteInt(stuid)
            msg.WriteString(url)
            _mWriter?.also { it.sendNow(msg) }
        } else SocketController.restart()
    }
    // The command byte is the constant narrowed with toByte, while the JSON "type" field carries
    // its full Int value. With stuid 7 and url "u" the payload is
    // {"type":<VIP_SEND_VIDEO_THUMNAIL>,"id":7,"url":"u"}.
    fun sendContentShot(url: String) {
        if (_mWriter != null) {
            val msg = BasicMessage()
            msg.WriteInt(roomid)
            msg.WriteByte(MSG.SEND)
            msg.WriteByte(MSG.NEWSENDAPPID)
            msg.WriteByte(MSG.VIP_SEND_VIDEO_THUMNAIL.toByte())
            val msgStr =
                String.format(
                    "{\"type\":%d,\"id\":%d,\"url\":\"%s\"}",
                    MSG.VIP_SEND_VIDEO_THUMNAIL,
                    stuid,
                    url
                )
            msg.WriteString(msgStr)
            _mWriter?.also { it.sendNow(msg) }
        } else SocketController.restart()
    }
    // Unlike most actions, this one and sendVipVideoStateAndProgress do nothing when there is no
    // writer. With stuid 7 and state 2 the payload is
    // {"type":<VIP_SEND_VIDEO_STATE>,"id":7,"state":2}.
    fun sendVipCourseState(state: Int) {
        if (_mWriter != null) {
            val msg = BasicMessage()
            msg.WriteInt(roomid)
            msg.WriteByte(MSG.SEND)
            msg.WriteByte(MSG.NEWSENDAPPID)
            msg.WriteByte(MSG.VIP_SEND_VIDEO_STATE.toByte())
            val msgStr =
                String.format(
                    "{\"type\":%d,\"id\":%d,\"state\":%d}",
                    MSG.VIP_SEND_VIDEO_STATE,
                    stuid,
                    state
                )
            msg.WriteString(msgStr)
            _mWriter?.also { it.sendNow(msg) }
        }
    }
    // All five values go into one JSON string; url and courseId are placed between quotes by
    // String.format as given.
    fun sendVipVideoStateAndProgress(  state: Int,  url: String,  position: Int, seq: Int, courseId: String  ) {
        if (_mWriter != null) {
            val msg = BasicMessage()
            msg.WriteInt(roomid)
            msg.WriteByte(MSG.SEND)
            msg.WriteByte(MSG.NEWSENDAPPID)
            msg.WriteByte(MSG.VIP_SEND_VIDEO_PROGRESS.toByte())
            val msgStr =
                String.format(  "{\"type\":%d,\"id\":%d,\"state\":%d,\"url\":\"%s\",\"position\":%d,\"seq\":%d,\"courseId\":\"%s\"}",
                    MSG.VIP_SEND_VIDEO_PROGRESS, stuid, state, url, position, seq, courseId    )
            msg.WriteString(msgStr)
            _mWriter?.also { it.sendNow(msg) }
        }
    }

    fun sendVipRequestChat() {
        if (_mWriter != null) {
            val msg = BasicMessage()
            msg.WriteInt(roomid)
            msg.WriteByte(MSG.SEND)
            msg.WriteByte(MSG.NEWSENDAPPID)
            msg.WriteByte(MSG.VIP_SEND_REQUEST_CHAT.toByte())
            val msgStr = String.format(
                    "{\"type\":%d,\"id\":%d}",
                    MSG.VIP_SEND_REQUEST_CHAT,
                    stuid
                )
            msg.WriteString(msgStr)
            _mWriter?.also { it.sendNow(msg) }
        } else SocketController.restart()
    }
    // This layout has no SEND or app-id byte: the tag string follows the type byte directly, then
    // the student id and name.
    fun sendVipRequestChatOther(tag: String) {
        errorLog("sendVipRequestChatOther","${stuid}")
        if (_mWriter != null) {
            val msg = BasicMessage()
            msg.WriteInt(roomid)
            msg.WriteByte(MSG.VIP_REQUEST_CHAT_OTHER)
            msg.WriteString(tag)
            msg.WriteInt(stuid)
            msg.WriteString(name)
            _mWriter?.also { it.sendNow(msg) }
        } else SocketController.restart()
    }
    // CHATMESSAGE is written as both the type byte and the command byte, with PUBLICAPPID between
    // them.
    fun sendChatMessage(content: String) {
        if (_mWriter != null ) {
            val msg = BasicMessage()
            msg.WriteInt(roomid)
            msg.WriteByte(MSG.CHATMESSAGE)
            msg.WriteByte(MSG.PUBLICAPPID)
            msg.WriteByte(MSG.CHATMESSAGE)
            msg.WriteString(content)
            _mWriter?.also { it.sendNow(msg) }
        } else SocketController.restart()
    }

    /*the names SocketController sends by*/
    fun send_handsup() = handsUp()
    fun send_racefirst() = raceFirst()
    fun send_homework(url: String) = sendHomework(url)
    fun send_vip_homework(url: String) = sendVipHomework(url)
    fun send_entrance_test(url: String) = sendEntrancetest(url)
    fun send_content_shot(url: String) = sendContentShot(url)
    fun send_vip_course_state(state: Int) = sendVipCourseState(state)
    fun send_vip_course_state_and_progress(state: Int, url: String, position: Int, seq: Int, courseId: String) =
        sendVipVideoStateAndProgress(state, url, position, seq, courseId)
    fun send_vip_request_chat() = sendVipRequestChat()
    fun send_vip_request_chat_other(tag: String) = sendVipRequestChatOther(tag)
    // SendChatMessage.kt builds the chat JSON and sends it through sendChatMessage(content).
    fun send_chat_message(item: VipMsgInfo, classroomId: String) =
        com.dramenia.client.socket.sendChatMessage(item, classroomId)

    // Sends the raw session id string rather than the parsed stuid. If there is no session
    // student, the !! throws, the catch swallows it and no request is sent.
    private fun requestChatList() {
        if (_mWriter != null) {
            try {
                val msg = BasicMessage()
                msg.WriteInt(roomid)
                msg.WriteByte(MSG.REQCHATMESSAGE)
                msg.WriteByte(MSG.PUBLICAPPID)
                msg.WriteByte(MSG.REQCHATMESSAGE)
                msg.WriteString(UserSession.StudentSession.getStudent()!!.id)
                _mWriter?.also { it.sendNow(msg) }
            } catch (e: Exception) { }
        }
    }

    // Logs every byte as a signed decimal followed by a comma, so bytes 0x01 and 0xFF print as
    // "1,-1,".
    private fun printMsg(msg: BasicMessage) {
        val data = msg.data
        val length = msg.data.size
        var str = ""
        for (i in 0 until length)
            str += data[i].toInt().toString() + ","
        errorLog(str)
    }

}
