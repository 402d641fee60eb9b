package com.dramenia.client

import com.dramenia.stubserver.ApiServer
import com.dramenia.stubserver.ClassroomSocketServer

/** The stand-in servers from stubs/ on 127.0.0.1, started once; every base URL points at [api]. */
object StandIns {
    val socket: ClassroomSocketServer by lazy { ClassroomSocketServer(0).start() }
    val api: ApiServer by lazy { ApiServer(0, socketPort = socket.port).start() }

    fun start(): StandIns {
        System.setProperty("dramenia.server", api.baseUrl)
        return this
    }
}
