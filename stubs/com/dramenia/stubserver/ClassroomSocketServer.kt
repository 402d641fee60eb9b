// Stand-in for the classroom socket server (the TCP peer of com.dramenia.client.socket): it speaks
// the app's frame format on 127.0.0.1, takes STU_LOGIN, answers KEEP_LIVE with SERVER_TICK, records
// what each student sends and lets its caller push every server→client message to a logged-in
// student. Bodies are built and read with the app's own BasicMessage and MSG numbers.
package com.dramenia.stubserver

import com.dramenia.client.config.Constant
import com.dramenia.client.socket.BasicMessage
import com.dramenia.client.socket.MSG
import java.io.Closeable
import java.io.DataInputStream
import java.io.DataOutputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread

class ClassroomSocketServer(private val requestedPort: Int = Constant.SOCKET_PORT.toInt()) : Closeable {

    /**
     * One message from a client. [id] is the int field (student id of a login, hand up, homework…),
     * [text] the string field (name, URL, chat or VIP JSON, student id of a history request),
     * [tag] the tag of VIP_REQUEST_CHAT_OTHER. appId/subType are 0 for messages without them.
     */
    data class ClientMessage(
        val roomId: Int, val type: Byte, val appId: Byte, val subType: Byte,
        val id: Int, val text: String, val tag: String = ""
    )

    private class Session(val socket: Socket, val roomId: Int, val stuid: Int, val name: String) {
        val out = DataOutputStream(socket.getOutputStream())
    }

    private var server: ServerSocket? = null
    private val sessions = ConcurrentHashMap<Int, Session>()
    private val chatHistory = ConcurrentHashMap<Int, CopyOnWriteArrayList<String>>()

    /** Everything the clients sent, logins and keep-alives included, in arrival order. */
    val received = CopyOnWriteArrayList<ClientMessage>()

    /** When false, KEEP_LIVE is not answered (the client's 35 s watchdog then restarts it). */
    @Volatile var tickOnKeepLive = true

    /** The bound port (the requested one, or the free one picked for 0). */
    val port: Int get() = server?.localPort ?: requestedPort

    fun start(): ClassroomSocketServer {
        val s = ServerSocket(requestedPort, 50, InetAddress.getByName("127.0.0.1"))
        server = s
        thread(isDaemon = true, name = "classroom-socket-accept") {
            while (!s.isClosed) {
                val client = try { s.accept() } catch (e: Exception) { break }
                thread(isDaemon = true, name = "classroom-socket-client") { serve(client) }
            }
        }
        return this
    }

    override fun close() {
        try { server?.close() } catch (e: Exception) { }
        sessions.values.forEach { try { it.socket.close() } catch (e: Exception) { } }
        sessions.clear()
    }

    fun isLoggedIn(stuid: Int) = sessions.containsKey(stuid)

    /** Messages of one type (and sub-type, for SEND and chat messages). */
    fun received(type: Byte, subType: Byte? = null) =
        received.filter { it.type == type && (subType == null || it.subType == subType) }

    /** Waits until a message matching [predicate] has arrived; returns it, or null after [timeoutMs]. */
    fun await(timeoutMs: Long = 10000, predicate: (ClientMessage) -> Boolean): ClientMessage? {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            received.firstOrNull(predicate)?.let { return it }
            Thread.sleep(20)
        }
        return received.firstOrNull(predicate)
    }

    fun awaitLogin(stuid: Int, timeoutMs: Long = 10000): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (!isLoggedIn(stuid) && System.currentTimeMillis() < end) Thread.sleep(20)
        return isLoggedIn(stuid)
    }

    /** Closes the student's connection, as a server restart or network loss would. */
    fun drop(stuid: Int) {
        sessions.remove(stuid)?.let { try { it.socket.close() } catch (e: Exception) { } }
    }

    // ---- server → client, chain on the type byte (sub-type NONE_TYPE) ----

    fun sendServerTick(stuid: Int) = push(stuid, MSG.SERVER_TICK)

    /** One chat JSON (msgId, msgTime in epoch ms, msgSender, msgSenderName, msgReceiver, msgReceiverName, msgType, msgContent); kept in the room's history. */
    fun sendChatMessage(stuid: Int, json: String) {
        sessions[stuid]?.let { history(it.roomId).add(json) }
        push(stuid, MSG.CHATMESSAGE) { WriteString(json) }
    }

    /** A chat history (JSON array); the client's REQCHATMESSAGE is answered with the room's history by itself. */
    fun sendChatList(stuid: Int, jsonArray: String) = push(stuid, MSG.REQCHATMESSAGE) { WriteString(jsonArray) }

    fun sendAnswerTeacher(stuid: Int, info: String) = push(stuid, MSG.VIP_REQUEST_CHAT_OTHER_BACK) { WriteString(info) }

    fun sendAnswerEnd(stuid: Int) = push(stuid, MSG.VIP_REQUEST_CHAT_OTHER_END)

    // ---- server → client, chain on the sub-type byte (type SEND) ----

    /** {"data":[{"streamid":"stu_<id>","group":1,"name":"..","groupname":".."},...]} */
    fun sendGroupInfo(stuid: Int, json: String) = route(stuid, MSG.SEND_GROUP_INFO) { WriteString(json) }

    fun sendRaceFirstStart(stuid: Int, text: String = "") = route(stuid, MSG.RACE_FIRST_START) { WriteString(text) }

    fun sendRaceFirstEnd(stuid: Int, text: String = "") = route(stuid, MSG.RACE_FIRST_END) { WriteString(text) }

    /** {"data":[{"streamid":"..","mic":0|1},...]} */
    fun sendAllMic(stuid: Int, json: String) = route(stuid, MSG.ROUTER_ALL_MIC) { WriteString(json) }

    /** {"data":["stu_..",...]}: the on-stage stream ids. */
    fun sendChatOnline(stuid: Int, json: String) = route(stuid, MSG.ROUTER_CHAT_ONLINE) { WriteString(json) }

    /** state 1 shows the entrance test, started at [time] (epoch seconds); any other state hides it. */
    fun sendEntranceTest(stuid: Int, state: Int, time: Int) =
        route(stuid, MSG.ROUTER_ENTRANCE_TEST) { WriteInt(state); WriteInt(time) }

    /** state 1 starts the photo stage, any other ends it. */
    fun sendStartTakePhoto(stuid: Int, state: Int) = route(stuid, MSG.ROUTER_START_TAKEPHOTO) { WriteInt(state) }

    /** {"id":<stuid>,"state":<int>} */
    fun sendVipVideoState(stuid: Int, json: String) = route(stuid, MSG.VIP_ROUTER_SERVER_VIDEO_STATE) { WriteString(json) }

    /** {"id":<stuid>,"url":"..","position":<int>,"seq":<int>} */
    fun sendVipVideoProgress(stuid: Int, json: String) = route(stuid, MSG.VIP_ROUTER_VIDEO_PROGRESS) { WriteString(json) }

    fun sendVipVideoRefresh(stuid: Int, text: String = "") = route(stuid, MSG.VIP_ROUTER_VIDEO_REFRESH) { WriteString(text) }

    /** The client acts on it only when [to] is its own student id. */
    fun sendAnswerBoardUrl(stuid: Int, url: String, to: Int = stuid) =
        route(stuid, MSG.VIP_ANSWER_BOARD_URL) { WriteInt(to); WriteString(url) }

    fun sendAnswerBoardEnd(stuid: Int, to: Int = stuid) = route(stuid, MSG.VIP_ANSWER_BOARD_END) { WriteInt(to) }

    // ---- wire ----

    private fun push(stuid: Int, type: Byte, payload: BasicMessage.() -> Unit = {}): Boolean =
        write(stuid, type, BasicMessage.NONE_TYPE, payload)

    private fun route(stuid: Int, subType: Byte, payload: BasicMessage.() -> Unit): Boolean =
        write(stuid, MSG.SEND, subType, payload)

    /** Returns false when the student is not logged in or the write fails. */
    private fun write(stuid: Int, type: Byte, subType: Byte, payload: BasicMessage.() -> Unit): Boolean {
        val session = sessions[stuid] ?: return false
        val msg = BasicMessage()
        msg.WriteInt(session.roomId)
        msg.WriteByte(type)
        msg.WriteByte(MSG.PUBLICAPPID)
        msg.WriteByte(subType)
        msg.payload()
        val body = msg.GetData()
        return try {
            synchronized(session) {
                session.out.writeShort(body.size)
                session.out.write(body)
                session.out.flush()
            }
            true
        } catch (e: Exception) {
            false
        }
    }

    private fun history(roomId: Int) = chatHistory.getOrPut(roomId) { CopyOnWriteArrayList() }

    /** The room's chat objects as one JSON array, newest kept when it passes 30000 bytes (frames hold 65535). */
    private fun historyJson(roomId: Int): String {
        val items = history(roomId).toMutableList()
        var json = items.joinToString(",", "[", "]")
        while (json.toByteArray(Charsets.UTF_8).size > 30000 && items.isNotEmpty()) {
            items.removeAt(0)
            json = items.joinToString(",", "[", "]")
        }
        return json
    }

    private fun serve(socket: Socket) {
        var session: Session? = null
        try {
            val input = DataInputStream(socket.getInputStream())
            while (true) {
                val len = input.readUnsignedShort()
                if (len <= 0) continue
                val bytes = ByteArray(len)
                input.readFully(bytes)
                val msg = BasicMessage()
                msg.WriteBytes(bytes)
                val roomId = msg.ReadInt()
                val type = msg.ReadByte()
                when (type) {
                    MSG.STU_LOGIN -> {
                        val stuid = msg.ReadInt()
                        val name = msg.ReadString()
                        val s = Session(socket, roomId, stuid, name)
                        // A student logging in again replaces the stale connection.
                        sessions.put(stuid, s)?.let { old ->
                            if (old.socket !== socket) try { old.socket.close() } catch (e: Exception) { }
                        }
                        session = s
                        received.add(ClientMessage(roomId, type, 0, 0, stuid, name))
                    }
                    MSG.KEEP_LIVE -> {
                        received.add(ClientMessage(roomId, type, 0, 0, session?.stuid ?: 0, msg.ReadString()))
                        if (tickOnKeepLive) session?.let { sendServerTick(it.stuid) }
                    }
                    MSG.VIP_REQUEST_CHAT_OTHER -> {
                        val tag = msg.ReadString()
                        val id = msg.ReadInt()
                        received.add(ClientMessage(roomId, type, 0, 0, id, msg.ReadString(), tag))
                    }
                    else -> {
                        val appId = msg.ReadByte()
                        val subType = msg.ReadByte()
                        when {
                            type == MSG.REQCHATMESSAGE -> {
                                received.add(ClientMessage(roomId, type, appId, subType, 0, msg.ReadString()))
                                session?.let { sendChatList(it.stuid, historyJson(roomId)) }
                            }
                            type == MSG.CHATMESSAGE -> {
                                val json = msg.ReadString()
                                history(roomId).add(json)
                                received.add(ClientMessage(roomId, type, appId, subType, session?.stuid ?: 0, json))
                            }
                            subType == MSG.VIP_SEND_VIDEO_THUMNAIL.toByte() || subType == MSG.VIP_SEND_VIDEO_STATE.toByte() ||
                                    subType == MSG.VIP_SEND_VIDEO_PROGRESS.toByte() || subType == MSG.VIP_SEND_REQUEST_CHAT.toByte() ->
                                received.add(ClientMessage(roomId, type, appId, subType, session?.stuid ?: 0, msg.ReadString()))
                            else -> {
                                // hand up, race first, homework, VIP homework, entrance test: int, string
                                val id = msg.ReadInt()
                                received.add(ClientMessage(roomId, type, appId, subType, id, msg.ReadString()))
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // the client closed or was dropped
        } finally {
            session?.let { sessions.remove(it.stuid, it) }
            try { socket.close() } catch (e: Exception) { }
        }
    }

    companion object {
        /** Runs the stand-in alone: port as the first argument, Constant.SOCKET_PORT if none. */
        @JvmStatic
        fun main(args: Array<String>) {
            val server = ClassroomSocketServer(args.firstOrNull()?.toInt() ?: Constant.SOCKET_PORT.toInt()).start()
            println("classroom socket stand-in on 127.0.0.1:${server.port}")
            Thread.currentThread().join()
        }
    }
}
