// Stand-in for the app's HTTP API server: answers every call of FBService/FBVipService on
// 127.0.0.1 from api-data.json (lesson times relative to now), decoding the Base64 request values.
package com.dramenia.stubserver

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

/**
 * Start with ApiServer(port).start() (port 0 picks a free one, see [port] afterwards) and point the
 * app at [baseUrl] through the system property "dramenia.server". [socketPort] is handed out by
 * getRoomIp as "port2" beside the classroom socket host "ip2".
 */
class ApiServer(port: Int, val socketPort: Int = 12149, private val dataFile: String? = null) {

    var port = port
        private set
    val baseUrl get() = "http://127.0.0.1:$port/"

    /** What the app reported: uploadAction (classroom, info), uploadEntranceTest (room, info), … */
    val actions = CopyOnWriteArrayList<Pair<String, String>>()
    val entranceTests = CopyOnWriteArrayList<Pair<String, String>>()
    val resolutions = CopyOnWriteArrayList<List<String>>()
    val classTimes = CopyOnWriteArrayList<Pair<String, String>>()
    val enterKeys = ConcurrentHashMap<String, JsonObject>()
    val leftKeys = CopyOnWriteArrayList<String>()

    private lateinit var data: JsonObject
    private val passwords = ConcurrentHashMap<String, String>()
    private val keyCount = AtomicInteger()
    private var server: HttpServer? = null

    fun start(): ApiServer {
        val http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        port = http.address.port
        val text = (if (dataFile != null) File(dataFile).readText()
        else ApiServer::class.java.getResourceAsStream("api-data.json")?.reader(Charsets.UTF_8)?.readText()
            ?: File("stubs/com/dramenia/stubserver/api-data.json").readText())
        data = JsonParser.parseString(text.replace("{server}", "http://127.0.0.1:$port")).asJsonObject
        for (family in data.getAsJsonArray("families")) {
            passwords[family.asJsonObject["phone"].asString] = family.asJsonObject["password"].asString
        }
        http.executor = Executors.newFixedThreadPool(4) { r -> Thread(r, "ApiServer").apply { isDaemon = true } }
        http.createContext("/") { exchange -> handle(exchange) }
        http.start()
        server = http
        return this
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun handle(exchange: HttpExchange) {
        try {
            val path = exchange.requestURI.path
            if (path.startsWith("/files/")) {
                val bytes = ApiServer::class.java.getResourceAsStream("files/" + path.removePrefix("/files/"))?.readBytes()
                exchange.sendResponseHeaders(if (bytes == null) 404 else 200, if (bytes == null) -1 else bytes.size.toLong())
                bytes?.let { exchange.responseBody.write(it) }
                return
            }
            val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            val query = parseForm(exchange.requestURI.rawQuery ?: "")
            val answer = if (path.startsWith("/vip/")) vip(path.substringAfterLast('/'), query, body)
            else api(path.substringAfterLast('/'), parseForm(body).mapValues { decode(it.value) })
            val bytes = answer.toString().toByteArray(Charsets.UTF_8)
            exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.write(bytes)
        } finally {
            exchange.close()
        }
    }

    /** The form-encoded calls; every value has been Base64-decoded. */
    private fun api(name: String, p: Map<String, String>): JsonObject = when (name) {
        "login" -> {
            val family = family(p["username"])
            when {
                family == null -> error(1001, "账号不存在")
                !passwords[p["username"]].equals(p["password"], true) -> error(1002, "密码错误")
                else -> ok(family["students"])
            }
        }
        "changePwd" -> when {
            family(p["username"]) == null -> error(1001, "账号不存在")
            !passwords[p["username"]].equals(p["old_password"], true) -> error(1002, "原密码错误")
            p["new_password"].isNullOrEmpty() -> error(1003, "新密码不能为空")
            else -> {
                passwords[p["username"]!!] = p["new_password"]!!
                ok(JsonNull.INSTANCE)
            }
        }
        "getGlobalConfig" -> ok(data["global_config"])
        "update" -> ok(data["update"])
        "getStudentLesson" -> ok(JsonObject().apply {
            for (o in items("lessons", "student_id", listOf(p["student_id"]))) {
                val lesson = timed(o, "attends_date", "attends_date_time", "start_time", "end_time", "start_text", "end_text")
                if (!has(lesson["attends_date"].asString)) add(lesson["attends_date"].asString, JsonArray())
                getAsJsonArray(lesson["attends_date"].asString).add(lesson)
            }
        })
        "getStudentTempLesson" -> ok(JsonObject().apply {
            add("list", array(items("temp_lessons", "student_id", listOf(p["student_id"])).map {
                timed(it, "date_text", "date", "start_time", "end_time", "start_text", "end_text")
            }))
        })
        "getStudentTempLessonWithCourse" -> ok(array(items("bind_temp_lessons", "course_id", ids(p["course_ids"])).map {
            timed(it, null, "date", "start_time", "end_time", null, null).apply {
                addProperty("date", (this["date"].asLong * 1000).toString())
                addProperty("start_time", this["start_time"].asString)
                addProperty("end_time", this["end_time"].asString)
            }
        }))
        "getTeacherInfos" -> ok(array(items("teachers", "id", ids(p["teacher_ids"]))))
        "getVideoUrl" -> ok(array(items("videos", "room_id", ids(p["classroom_ids"]))))
        "getCourseConfigList" -> ok(array(items("course_configs", "course_id", ids(p["course_ids"]))))
        "getBindInfo" -> ok(array(items("bind_infos", "classroom", ids(p["classroom_ids"]))))
        "getRoomIp" -> ok(JsonObject().apply {
            addProperty("room", p["room_id"])
            addProperty("ip2", "127.0.0.1")
            addProperty("port2", socketPort.toString())
        })
        "uploadEntranceTest" -> {
            entranceTests.add(Pair(p["room_id"].orEmpty(), p["info"].orEmpty()))
            ok(JsonPrimitive("ok"))
        }
        "uploadAction" -> {
            actions.add(Pair(p["classroom"].orEmpty(), p["info"].orEmpty()))
            ok(JsonArray())
        }
        "updateResolution" -> {
            resolutions.add(listOf("uuid_local", "uuid_remote", "lesson_number", "resolution", "time_consume").map { p[it].orEmpty() })
            ok(JsonNull.INSTANCE)
        }
        "getStudentVipLesson" -> ok(array(items("vip_courses", "telephone", listOf(p["telephone"])).map { vipCourse(it) }))
        "getVipCourseInfo" -> ok(array(items("vip_courses", "courseId", listOf(p["course_id"])).map { vipCourse(it) }))
        "getVipCoursewareTag" -> ok(JsonPrimitive(p["url"].orEmpty().substringAfterLast('/').substringAfterLast('.', "html")))
        else -> error(404, "没有这个接口: $name")
    }

    /** The JSON client's calls: values as they are, the entry as a JSON body. */
    private fun vip(name: String, q: Map<String, String>, body: String): JsonObject = when (name) {
        "updateStuEnterClass" -> {
            val entry = JsonParser.parseString(body).asJsonObject
            val key = "enter-" + keyCount.incrementAndGet()
            enterKeys[key] = entry
            ok(JsonPrimitive(key))
        }
        "updateStuClassTime" -> {
            classTimes.add(Pair(q["student_id"].orEmpty(), q["course_id"].orEmpty()))
            ok(JsonNull.INSTANCE)
        }
        "updateStuLeftClass" -> {
            val key = q["save_key"].orEmpty()
            if (enterKeys.containsKey(key) && !leftKeys.contains(key)) {
                leftKeys.add(key)
                ok(JsonNull.INSTANCE)
            } else error(1004, "无效的key")
        }
        else -> error(404, "没有这个接口: $name")
    }

    private fun family(phone: String?) =
        data.getAsJsonArray("families").map { it.asJsonObject }.firstOrNull { it["phone"].asString == phone }

    private fun items(list: String, key: String, values: List<String?>) =
        data.getAsJsonArray(list).map { it.asJsonObject }.filter { values.contains(it[key]?.asString) }

    private fun array(items: List<JsonElement>) = JsonArray().apply { items.forEach { add(it) } }

    /** "[a, b]" (an ArrayList's text) or "a,b" → [a, b] */
    private fun ids(text: String?) =
        text.orEmpty().trim('[', ']').split(',').map { it.trim() }.filter { it.isNotEmpty() }

    /**
     * A copy of a data item with its times filled in, from "from_now" (minutes from now) or
     * "day" (days from today) + "at" (HH:mm), and "minutes" long: the day's midnight in epoch
     * seconds, start and end as seconds after it, and their texts.
     */
    private fun timed(o: JsonObject, dateText: String?, date: String, start: String, end: String,
                      startText: String?, endText: String?): JsonObject {
        val zone = ZoneId.systemDefault()
        val begin = if (o.has("from_now")) LocalDateTime.now().plusMinutes(o["from_now"].asLong).withSecond(0).withNano(0)
        else LocalDate.now().plusDays(o["day"].asLong).atTime(LocalTime.parse(o["at"].asString))
        val base = begin.toLocalDate().atStartOfDay(zone).toEpochSecond()
        val startSec = begin.atZone(zone).toEpochSecond() - base
        val hhmm = DateTimeFormatter.ofPattern("HH:mm")
        return o.deepCopy().apply {
            if (dateText != null) addProperty(dateText, begin.toLocalDate().toString())
            addProperty(date, base)
            addProperty(start, startSec)
            addProperty(end, startSec + o["minutes"].asLong * 60)
            if (startText != null) addProperty(startText, begin.format(hhmm))
            if (endText != null) addProperty(endText, begin.plusMinutes(o["minutes"].asLong).format(hhmm))
        }
    }

    private fun vipCourse(o: JsonObject) = timed(o, "dateText", "date", "startTime", "endTime", "startText", "endText")

    private fun ok(data: JsonElement?) = envelope(0, "", data ?: JsonNull.INSTANCE)

    private fun error(code: Int, message: String) = envelope(code, message, JsonNull.INSTANCE)

    private fun envelope(code: Int, message: String, data: JsonElement) = JsonObject().apply {
        addProperty("code", code)
        addProperty("code_message", message)
        add("data", data)
    }

    private fun parseForm(text: String) = text.split('&').filter { it.contains('=') }.associate {
        URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
    }

    private fun decode(value: String) = String(Base64.getMimeDecoder().decode(value), Charsets.UTF_8)

    companion object {
        /** ApiServer [port, default 18080] [socket port, default 12149] [data file] */
        @JvmStatic
        fun main(args: Array<String>) {
            val server = ApiServer(args.getOrNull(0)?.toInt() ?: 18080, args.getOrNull(1)?.toInt() ?: 12149,
                args.getOrNull(2)).start()
            println("ApiServer on ${server.baseUrl} (socket port ${server.socketPort})")
            Thread.currentThread().join()
        }
    }
}
