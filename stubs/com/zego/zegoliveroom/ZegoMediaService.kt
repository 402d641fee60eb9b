// Stand-in for Zego's media servers (not rebuilt): the rooms and the streams published in them. A test
// or the start script adds and removes the streams of others (teacher "tch…", classmates "stu_…");
// every ZegoLiveRoom logged in to that room hears of each change through its room callback.
package com.zego.zegoliveroom

import com.zego.zegoliveroom.entity.ZegoStreamInfo

object ZegoMediaService {

    private val rooms = HashMap<String, LinkedHashMap<String, ZegoStreamInfo>>()
    private val members = ArrayList<ZegoLiveRoom>()

    @JvmStatic
    @JvmOverloads
    fun addStream(roomID: String, streamID: String, userName: String = "", publisher: ZegoLiveRoom? = null) {
        val info = ZegoStreamInfo(streamID, streamID, userName)
        val others = synchronized(this) {
            rooms.getOrPut(roomID) { LinkedHashMap() }[streamID] = info
            members.filter { it.roomID == roomID && it !== publisher }
        }
        others.forEach { it.streamUpdated(true, info) }
    }

    @JvmStatic
    @JvmOverloads
    fun removeStream(roomID: String, streamID: String, publisher: ZegoLiveRoom? = null) {
        val (info, others) = synchronized(this) {
            rooms[roomID]?.remove(streamID) to members.filter { it.roomID == roomID && it !== publisher }
        }
        if (info != null) others.forEach { it.streamUpdated(false, info) }
    }

    @JvmStatic
    fun getStreams(roomID: String): List<ZegoStreamInfo> = synchronized(this) { rooms[roomID]?.values?.toList() ?: emptyList() }

    @JvmStatic
    fun hasStream(roomID: String?, streamID: String?): Boolean = synchronized(this) { rooms[roomID]?.containsKey(streamID) == true }

    /** Forgets every room and member (between tests). */
    @JvmStatic
    fun reset() = synchronized(this) {
        rooms.clear()
        members.clear()
    }

    internal fun join(room: ZegoLiveRoom) = synchronized(this) { members.add(room) }

    internal fun leave(room: ZegoLiveRoom) = synchronized(this) { members.remove(room) }

    internal fun setExtraInfo(roomID: String, streamID: String, extraInfo: String) = synchronized(this) {
        rooms[roomID]?.get(streamID)?.extraInfo = extraInfo
    }
}
