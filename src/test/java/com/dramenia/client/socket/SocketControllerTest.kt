/*
 * Tests the classroom socket client SocketController, a single process-wide object, against a
 * ClassroomSocketServer started on a free port for each test, or against a raw ServerSocket where
 * exact bytes matter. setUp disconnects any link left over and makes student 1001 current, so
 * logins carry that id and name. tearDown disconnects again and closes the server so no link or
 * retry outlives its test. Registered callbacks append labelled strings to got, letting tests
 * assert which callbacks fired and in what order. server.received and server.await read what the
 * client sent, while server.send* push frames to it.
 */
package com.dramenia.client.socket

import android.os.Looper
import com.dramenia.base.threadpool.SocketPoolHolder
import com.dramenia.client.AppTest
import com.dramenia.client.bean.Student
import com.dramenia.client.bean.VipMsgInfo
import com.dramenia.client.config.UserSession
import com.dramenia.stubserver.ClassroomSocketServer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.InetAddress
import java.net.ServerSocket
import java.nio.ByteBuffer
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** The classroom socket against the stand-in server, driven through SocketController as the classroom screens drive it. */
class SocketControllerTest : AppTest() {
    /**
     * Kept as an Int to compare with frame ids; the session student gets its string form.
     */
    private val stu = 1001
    /**
     * Thread-safe list because callbacks can append from socket threads while the test thread
     * reads it.
     */
    private val got = CopyOnWriteArrayList<String>()
    private lateinit var server: ClassroomSocketServer

    @Before
    fun setUp() {
        SocketController.disconnect()
        UserSession.StudentSession.current = Student("$stu", "小明", null, emptyList(), emptyList())
        // Port 0 lets the system choose a free port, read back through server.port.
        server = ClassroomSocketServer(0).start()
    }

    @After
    fun tearDown() {
        SocketController.disconnect()
        server.close()
    }

    /**
     * Returns false on timeout instead of failing, so waitFor(ms) { false } serves as a pause that
     * keeps running main-looper posts.
     */
    private fun waitFor(ms: Long = 10000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + ms
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            if (System.currentTimeMillis() > end) return false
            Thread.sleep(20)
        }
    }

    private fun logins() = server.received(MSG.STU_LOGIN).size

    /** As BaseClassroomActivity.connectSocket does once the room's socket address is known. */
    private fun connect(port: Int = server.port) {
        // The setters chain and start() begins the connect, in the same order the classroom
        // screens use.
        SocketController.setIP("127.0.0.1").setPort("$port").setRoomId("100000").start()
    }

    private fun connected() {
        connect()
        // First the server must see a login from stu, then the client must report itself
        // connected.
        assertTrue(server.awaitLogin(stu))
        assertTrue(waitFor { SocketController.connected })
    }

    private fun registerAll() {
        SocketController.registerVipReceiveChatListCallback { got += "chatlist $it" }
        SocketController.registerGroupInfoCallback { got += "group $it" }
        SocketController.registerRaceFirstCallback { got += "race $it" }
        SocketController.registerRaceFirstResultCallback { got += "raceEnd $it" }
        SocketController.registerAllAudioEventCallback { got += "mic $it" }
        SocketController.registerClassmatesOnlineProcessor { got += "online $it" }
        SocketController.registerEntranceTestCallback { state, time -> got += "entrance $state $time" }
        SocketController.registerStartTakePhotoCallback { got += "photo $it" }
        SocketController.registerVipReceiveVideoStateCallback { got += "videoState $it" }
        SocketController.registerVipReceiveVideoInfoCallback { got += "videoInfo $it" }
        SocketController.registerVipRefreshVideoCallback { got += "refresh" }
        SocketController.registerVipReceiveOneChatMsgCallBack { got += "chat $it" }
        SocketController.registerVipReceiveAnswerTeacherCallback { got += "teacher $it" }
        SocketController.registerVipReceiveAnswerEndCallback { got += "teacherEnd" }
        SocketController.registerVipReceiveAnswerBoardUrlCallback { got += "board $it" }
        SocketController.registerVipReceiveAnswerBoardEndCallback { got += "boardEnd" }
    }

    @Test
    fun logsInAndEachCallbackGetsItsMessage() {
        registerAll()
        connected()
        val login = server.received(MSG.STU_LOGIN).single()
        // The login frame carries room id 100000 as an int, the student id and the name.
        assertEquals(listOf(100000, stu, "小明"), listOf(login.roomId, login.id, login.text))
        // Right after login the client asks once for the chat list with its id; the empty reply is
        // what produces "chatlist []".
        assertEquals("$stu", server.received(MSG.REQCHATMESSAGE).single().text)
        assertTrue(waitFor { got.contains("chatlist []") })

        val group = """{"data":[{"streamid":"stu_1001","group":1,"name":"小明","groupname":"一组"}]}"""
        val mic = """{"data":[{"streamid":"stu_1001","mic":1}]}"""
        val chat = """{"msgId":"t1","msgTime":1700000000000,"msgSender":"t","msgSenderName":"老师","msgReceiver":"1001","msgReceiverName":"小明","msgType":1,"msgContent":"hi"}"""
        // Every message type is sent once, and the exact list below proves each callback fired
        // once, in send order. The board URL and board end addressed to 1002 must not reach this
        // client, and SERVER_TICK adds no entry.
        server.sendGroupInfo(stu, group)
        server.sendRaceFirstStart(stu, "go")
        server.sendRaceFirstEnd(stu, "over")
        server.sendAllMic(stu, mic)
        server.sendChatOnline(stu, """{"data":["stu_1001"]}""")
        server.sendEntranceTest(stu, 1, 1700000000)
        server.sendStartTakePhoto(stu, 1)
        server.sendVipVideoState(stu, """{"id":1001,"state":2}""")
        server.sendVipVideoProgress(stu, """{"id":1001,"url":"u","position":3,"seq":1}""")
        server.sendVipVideoRefresh(stu)
        server.sendChatMessage(stu, chat)
        server.sendAnswerTeacher(stu, "info")
        server.sendAnswerEnd(stu)
        server.sendAnswerBoardUrl(stu, "http://board/other", to = 1002)
        server.sendAnswerBoardUrl(stu, "http://board/1")
        server.sendAnswerBoardEnd(stu, to = 1002)
        server.sendAnswerBoardEnd(stu)
        server.sendServerTick(stu)
        // boardEnd is the last expected entry; with messages handled in order, everything before
        // it has arrived by then.
        assertTrue(waitFor { got.contains("boardEnd") })
        assertEquals(
            listOf(
                "chatlist []", "group $group", "race go", "raceEnd over", "mic $mic", "online {\"data\":[\"stu_1001\"]}",
                "entrance 1 1700000000", "photo 1", "videoState {\"id\":1001,\"state\":2}",
                "videoInfo {\"id\":1001,\"url\":\"u\",\"position\":3,\"seq\":1}", "refresh", "chat $chat",
                "teacher info", "teacherEnd", "board http://board/1", "boardEnd"
            ), got
        )
    }

    @Test
    fun eachSendArrivesWithItsFields() {
        connected()
        SocketController.sendHandsUp()
        SocketController.sendRaceFirst()
        SocketController.sendHomeWork("http://hw")
        SocketController.sendVipHomeWork("http://viphw")
        SocketController.sendEntranceTest("http://test")
        SocketController.sendContentShot("http://shot")
        SocketController.sendVipCourseState(3)
        SocketController.sendVipCourseStateAndProgress(1, "http://v", 10, 2, "c1")
        SocketController.sendVipRequestChat()
        SocketController.sendVipRequestChatOther("tagA")
        SocketController.sendChatMessage(VipMsgInfo("m1", 1700000000123L, "1001", "t", "小明", "老师", 1, "he said \"yo\"\n"), "100000")

        // Waits for the first SEND frame of this sub type and checks its room id and app id;
        // idText then reads the id and text fields.
        fun sent(appId: Byte, subType: Byte) = server.await { it.type == MSG.SEND && it.subType == subType }!!
            .also { assertEquals(100000, it.roomId); assertEquals(appId, it.appId) }
        fun idText(appId: Byte, subType: Byte) = sent(appId, subType).let { listOf(it.id, it.text) }
        assertEquals(listOf(stu, "小明"), idText(MSG.PUBLICAPPID, MSG.SEND_HANDS_UP))
        assertEquals("小明", sent(MSG.PUBLICAPPID, MSG.SEND_RACE_FIRST).text)
        assertEquals(listOf(stu, "http://hw"), idText(MSG.HOMDWORKAPPID, MSG.HOMEWORK))
        assertEquals(listOf(stu, "http://viphw"), idText(MSG.HOMDWORKAPPID, MSG.VIPHOMEWORK))
        assertEquals(listOf(stu, "http://test"), idText(MSG.ENTRANCETESTAPPID, MSG.ENTRANCETEST))
        // For NEWSENDAPPID the frame's sub type is the Int constant narrowed to Byte, and the JSON
        // text repeats the full constant as "type".
        val vip = MSG.NEWSENDAPPID
        assertEquals("{\"type\":${MSG.VIP_SEND_VIDEO_THUMNAIL},\"id\":1001,\"url\":\"http://shot\"}",
            sent(vip, MSG.VIP_SEND_VIDEO_THUMNAIL.toByte()).text)
        assertEquals("{\"type\":${MSG.VIP_SEND_VIDEO_STATE},\"id\":1001,\"state\":3}", sent(vip, MSG.VIP_SEND_VIDEO_STATE.toByte()).text)
        assertEquals("{\"type\":${MSG.VIP_SEND_VIDEO_PROGRESS},\"id\":1001,\"state\":1,\"url\":\"http://v\",\"position\":10,\"seq\":2,\"courseId\":\"c1\"}",
            sent(vip, MSG.VIP_SEND_VIDEO_PROGRESS.toByte()).text)
        assertEquals("{\"type\":${MSG.VIP_SEND_REQUEST_CHAT},\"id\":1001}", sent(vip, MSG.VIP_SEND_REQUEST_CHAT.toByte()).text)
        // VIP_REQUEST_CHAT_OTHER travels as its own frame type, carrying the tag, id and name.
        val other = server.await { it.type == MSG.VIP_REQUEST_CHAT_OTHER }!!
        assertEquals(listOf("tagA", stu, "小明"), listOf(other.tag, other.id, other.text))
        // A chat message is its own frame type, with the same value as sub type. The quote and
        // newline in the content must survive JSON escaping, and classroomId is the second
        // argument.
        val chat = server.await { it.type == MSG.CHATMESSAGE }!!
        assertEquals(MSG.CHATMESSAGE, chat.subType)
        val json = JSONObject(chat.text)
        assertEquals(listOf(MSG.CHATMESSAGE.toInt(), "m1", 1700000000123L, "1001", "小明", "t", "老师", 1, "he said \"yo\"\n", "100000"),
            listOf(json.getInt("type"), json.getString("msgId"), json.getLong("msgTime"), json.getString("msgSender"),
                json.getString("msgSenderName"), json.getString("msgReceiver"), json.getString("msgReceiverName"),
                json.getInt("msgType"), json.getString("msgContent"), json.getString("classroomId")))
    }

    @Test
    fun serverTickKeepsTheLinkAndSilenceRestartsIt() {
        connected()
        // the stand-in answers the client's keep-alive with SERVER_TICK
        assertTrue(server.await { it.type == MSG.KEEP_LIVE }!!.text == "小明")
        // Automatic replies to keep-alives are turned off, so only the ticks sent below move
        // server_tick_time.
        server.tickOnKeepLive = false
        val transfer = SocketController.dataTransfer!!
        // 2 s before the 35 s watchdog would fire, one SERVER_TICK arrives
        val start = System.currentTimeMillis()
        // Setting the last tick 33 s back puts the watchdog 2 s from firing; the tick sent next
        // must reset the time to now. The 3 s pause then runs past that point with no second
        // login.
        transfer.server_tick_time = start - 33000
        server.sendServerTick(stu)
        assertTrue(waitFor { transfer.server_tick_time >= start })
        waitFor(3000) { false }
        assertEquals(1, logins())
        assertTrue(SocketController.connected)
        // no tick for 35 s: the link is restarted with a fresh login, and the pupil is told
        transfer.server_tick_time = System.currentTimeMillis() - 36000
        // Moved 36 s back, the watchdog restarts the link: a second login from stu, and the toast.
        assertTrue(waitFor { logins() == 2 && server.isLoggedIn(stu) })
        assertTrue(waitFor { ShadowToast.showedToast("当前网络状况不稳定~") })
    }

    @Test
    fun droppedServerLeadsToReconnectAndFreshLogin() {
        registerAll()
        connected()
        // The server closes the connection from its side.
        server.drop(stu)
        // the close is seen at once, not at a later keep-alive write
        assertTrue(waitFor(4000) { logins() == 2 && server.isLoggedIn(stu) })
        // The new link asks for the chat list again, so two requests are recorded in all.
        assertEquals(2, server.received(MSG.REQCHATMESSAGE).size)
        // the registered callbacks serve the new link
        server.sendStartTakePhoto(stu, 0)
        assertTrue(waitFor { got.contains("photo 0") })
    }

    @Test
    fun framesAbove32767BytesPassBothWays() {
        registerAll()
        connected()
        // 36000 UTF-8 bytes: the 2-byte frame and string lengths run to 65535
        val big = "课".repeat(12000)
        server.sendGroupInfo(stu, big)
        // The small photo message sent after it marks when the big frame has been read.
        server.sendStartTakePhoto(stu, 1)
        assertTrue(waitFor { got.contains("photo 1") })
        assertTrue(got.contains("group $big"))
        SocketController.sendChatMessage(VipMsgInfo("m2", 1700000000123L, "1001", "t", "小明", "老师", 1, big), "100000")
        assertEquals(big, JSONObject(server.await { it.type == MSG.CHATMESSAGE }!!.text).getString("msgContent"))
    }

    /**
     * Builds the body the client parses: room id, SEND, the public app id, the sub type and the
     * string. It is then prefixed with a 2-byte big-endian body length, ByteBuffer's default
     * order. toShort keeps the low 16 bits, so sizes up to 65535 fit.
     */
    private fun frame(subType: Byte, text: String): ByteArray {
        val body = BasicMessage().apply {
            WriteInt(100000); WriteByte(MSG.SEND); WriteByte(MSG.PUBLICAPPID); WriteByte(subType); WriteString(text)
        }.GetData()
        return ByteBuffer.allocate(body.size + 2).putShort(body.size.toShort()).put(body).array()
    }

    @Test
    fun framesSplitAcrossReadsAreJoined() {
        registerAll()
        // A 10 s accept timeout makes a missing connect fail the test rather than hang it.
        ServerSocket(0, 5, InetAddress.getByName("127.0.0.1")).use { raw ->
            raw.soTimeout = 10000
            connect(raw.localPort)
            raw.accept().use { peer ->
                val group = """{"data":[{"streamid":"stu_1001","group":2,"name":"小明"}]}"""
                val first = frame(MSG.SEND_GROUP_INFO, group)
                val bytes = first + frame(MSG.ROUTER_CHAT_ONLINE, "[\"在线\"]")
                // half a length header, the rest of it with part of the body, then the body's end with a whole frame
                val cuts = listOf(0, 1, 10, first.size + 3, bytes.size)
                for (i in 0 until cuts.size - 1) {
                    peer.getOutputStream().apply { write(bytes, cuts[i], cuts[i + 1] - cuts[i]); flush() }
                    // The pause between writes gives the client time to read each chunk before the
                    // next is sent.
                    waitFor(150) { false }
                }
                assertTrue(waitFor { got.size == 2 })
                assertEquals(listOf("group $group", "online [\"在线\"]"), got)
            }
        }
    }

    @Test
    fun failedConnectIsRetriedAfterFiveSeconds() {
        // Taking a free port and closing it at once leaves nothing listening there, so the first
        // connect fails.
        val port = ServerSocket(0, 5, InetAddress.getByName("127.0.0.1")).use { it.localPort }
        connect(port)
        // A non-null connectServerFailedJob marks a scheduled retry.
        assertTrue(waitFor { SocketController.connectServerFailedJob != null })
        // A server started later on that port must receive the retried login within 12 s.
        ClassroomSocketServer(port).start().use { late ->
            assertTrue(late.awaitLogin(stu, 12000))
        }
    }

    @Test
    fun leavingBeforeTheConnectRunsCancelsIt() {
        // the socket pool's four threads are busy, so start()'s connect waits in the queue
        val busy = CountDownLatch(4)
        val release = CountDownLatch(1)
        // Four tasks that block until release fill the socket pool, so start()'s connect can only
        // queue.
        repeat(4) { CoroutineScope(SocketPoolHolder.socketPool).launch { busy.countDown(); release.await() } }
        assertTrue(busy.await(10, TimeUnit.SECONDS))
        connect()
        // Disconnecting while the connect is still queued must cancel it.
        SocketController.disconnect()
        release.countDown()
        // With the pool freed, no login may reach the server within 3 s.
        assertNull(server.await(3000) { it.type == MSG.STU_LOGIN })
    }
}
