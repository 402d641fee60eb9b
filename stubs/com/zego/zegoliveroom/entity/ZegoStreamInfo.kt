// Stand-in for the Zego LiveRoom SDK (com.zego.zegoliveroom, not served): a stream of a room as the
// room callbacks hand it over.
package com.zego.zegoliveroom.entity

class ZegoStreamInfo(
    @JvmField var streamID: String = "",
    @JvmField var userID: String = "",
    @JvmField var userName: String = "",
    @JvmField var extraInfo: String = ""
)
