// Stand-in for the Zego LiveRoom SDK (com.zego.zegoliveroom, not served): no audio or video is sent or
// rendered. It logs in to a room of ZegoMediaService, publishes into it, plays the streams it holds
// (success when the stream is there), and records every mute, layer, view and view-mode choice.
// Callbacks arrive on the main thread, as with the SDK.
package com.zego.zegoliveroom

import android.os.Handler
import android.os.Looper
import com.zego.zegoliveroom.callback.IZegoLivePlayerCallback
import com.zego.zegoliveroom.callback.IZegoLivePublisherCallback
import com.zego.zegoliveroom.callback.IZegoLoginCompletionCallback
import com.zego.zegoliveroom.callback.IZegoRoomCallback
import com.zego.zegoliveroom.constants.ZegoConstants
import com.zego.zegoliveroom.entity.ZegoStreamInfo

class ZegoLiveRoom {

    companion object {
        /** Play state reported for a stream that is not in the room. */
        const val PLAY_ERROR_NO_STREAM = 1

        @JvmStatic
        var userID: String? = null
            private set

        @JvmStatic
        var userName: String? = null
            private set

        @JvmStatic
        fun setUser(userID: String, userName: String): Boolean {
            this.userID = userID
            this.userName = userName
            return true
        }
    }

    private val handler = Handler(Looper.getMainLooper())
    private var roomCallback: IZegoRoomCallback? = null
    private var playerCallback: IZegoLivePlayerCallback? = null
    private var publisherCallback: IZegoLivePublisherCallback? = null

    var initialized = false
        private set
    var roomID: String? = null
        private set
    var role = 0
        private set
    var previewView: Any? = null
        private set
    var previewing = false
        private set
    var publishingStreamID: String? = null
        private set
    var audioPublishMuted = false
        private set
    var streamExtraInfo: String? = null
        private set

    /** Streams being played, with the view each one draws into (null: audio only). */
    val playViews = LinkedHashMap<String, Any?>()
    val viewModes = HashMap<String, Int>()
    val videoLayers = HashMap<String, Int>()
    val videoActive = HashMap<String, Boolean>()
    val audioActive = HashMap<String, Boolean>()

    /**
     * appID and appSign are ignored and initializing always succeeds here, whereas the real SDK
     * uses them to authenticate the app with Zego's servers.
     */
    fun initSDK(appID: Long, appSign: ByteArray): Boolean {
        initialized = true
        return true
    }

    fun unInitSDK(): Boolean {
        initialized = false
        return true
    }

    fun setZegoRoomCallback(callback: IZegoRoomCallback?): Boolean {
        roomCallback = callback
        return true
    }

    fun setZegoLivePlayerCallback(callback: IZegoLivePlayerCallback?): Boolean {
        playerCallback = callback
        return true
    }

    fun setZegoLivePublisherCallback(callback: IZegoLivePublisherCallback?): Boolean {
        publisherCallback = callback
        return true
    }

    fun loginRoom(roomID: String, role: Int, callback: IZegoLoginCompletionCallback?): Boolean {
        if (!initialized || roomID.isEmpty()) return false
        this.roomID = roomID
        this.role = role
        ZegoMediaService.join(this)
        val streams = ZegoMediaService.getStreams(roomID).toTypedArray()
        // Login always reports errorCode 0 in this stub, along with the streams ZegoMediaService
        // holds for the room, while the real SDK can report a nonzero error from its servers.
        handler.post { callback?.onLoginCompletion(0, streams) }
        return true
    }

    fun logoutRoom(): Boolean {
        stopPublishing()
        playViews.clear()
        ZegoMediaService.leave(this)
        roomID = null
        return true
    }

    fun setPreviewView(view: Any?): Boolean {
        previewView = view
        return true
    }

    fun startPreview(): Boolean {
        previewing = true
        return true
    }

    fun stopPreview(): Boolean {
        previewing = false
        return true
    }

    fun startPublishing(streamID: String, title: String, flag: Int): Boolean {
        val room = roomID ?: return false
        publishingStreamID = streamID
        ZegoMediaService.addStream(room, streamID, title, this)
        val info = HashMap<String, Any>()
        // These hlsList and rtmpList entries are fixed loopback URLs built from the room and
        // stream IDs, not addresses handed out by Zego's servers as in the real SDK.
        info["hlsList"] = arrayOf("http://127.0.0.1/zego/$room/$streamID.m3u8")
        info["rtmpList"] = arrayOf("rtmp://127.0.0.1/zego/$room/$streamID")
        handler.post { publisherCallback?.onPublishStateUpdate(0, streamID, info) }
        return true
    }

    fun stopPublishing(): Boolean {
        val streamID = publishingStreamID ?: return false
        publishingStreamID = null
        roomID?.let { ZegoMediaService.removeStream(it, streamID, this) }
        return true
    }

    fun muteAudioPublish(mute: Boolean): Boolean {
        audioPublishMuted = mute
        return true
    }

    fun updateStreamExtraInfo(extraInfo: String?): Boolean {
        streamExtraInfo = extraInfo
        val room = roomID
        val streamID = publishingStreamID
        if (room != null && streamID != null) ZegoMediaService.setExtraInfo(room, streamID, extraInfo ?: "")
        return true
    }

    fun startPlayingStream(streamID: String?, view: Any?): Boolean {
        if (streamID.isNullOrEmpty()) return false
        val state = if (ZegoMediaService.hasStream(roomID, streamID)) 0 else PLAY_ERROR_NO_STREAM
        if (state == 0) playViews[streamID] = view
        handler.post { playerCallback?.onPlayStateUpdate(state, streamID) }
        return true
    }

    fun stopPlayingStream(streamID: String?): Boolean {
        return playViews.remove(streamID ?: return false) != null
    }

    fun updatePlayView(streamID: String?, view: Any?): Boolean {
        if (streamID == null || !playViews.containsKey(streamID)) return false
        playViews[streamID] = view
        return true
    }

    fun setViewMode(viewMode: Int, streamID: String?): Boolean {
        viewModes[streamID ?: return false] = viewMode
        return true
    }

    fun activateVideoPlayStream(streamID: String?, active: Boolean): Int {
        videoActive[streamID ?: return -1] = active
        return 0
    }

    fun activateVideoPlayStream(streamID: String?, active: Boolean, videoLayer: Int): Int {
        videoActive[streamID ?: return -1] = active
        videoLayers[streamID] = videoLayer
        return 0
    }

    fun activateAudioPlayStream(streamID: String?, active: Boolean): Int {
        audioActive[streamID ?: return -1] = active
        return 0
    }

    internal fun streamUpdated(added: Boolean, info: ZegoStreamInfo) {
        val type = if (added) ZegoConstants.StreamUpdateType.Added else ZegoConstants.StreamUpdateType.Deleted
        val room = roomID
        handler.post { roomCallback?.onStreamUpdated(type, arrayOf(info), room) }
    }
}
