// Stand-in for the Zego LiveRoom SDK (com.zego.zegoliveroom, not served): the callbacks the classroom
// registers. Only the members the classroom implements are declared.
package com.zego.zegoliveroom.callback

import com.zego.zegoliveroom.entity.ZegoStreamInfo

fun interface IZegoLoginCompletionCallback {
    /** errorCode 0 is success; streamList holds the streams already in the room. */
    fun onLoginCompletion(errorCode: Int, streamList: Array<ZegoStreamInfo>?)
}

interface IZegoRoomCallback {
    fun onKickOut(reason: Int, roomID: String?)

    fun onDisconnect(errorCode: Int, roomID: String?)

    /** type is ZegoConstants.StreamUpdateType.Added or Deleted. */
    fun onStreamUpdated(type: Int, listStream: Array<ZegoStreamInfo>?, roomID: String?)
}

fun interface IZegoLivePlayerCallback {
    /** stateCode 0: the stream plays; anything else: playing it stopped or failed. */
    fun onPlayStateUpdate(stateCode: Int, streamID: String)
}

fun interface IZegoLivePublisherCallback {
    /** stateCode 0: publishing; streamInfo holds "hlsList" and "rtmpList" (String arrays). */
    fun onPublishStateUpdate(stateCode: Int, streamID: String?, streamInfo: HashMap<String, Any>)
}
