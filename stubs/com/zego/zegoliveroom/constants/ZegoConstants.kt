// Stand-in for the Zego LiveRoom SDK (com.zego.zegoliveroom, not served): the constants the classroom
// passes and compares.
package com.zego.zegoliveroom.constants

object ZegoConstants {
    object RoomRole {
        const val Anchor = 1
        const val Audience = 2
    }

    object StreamUpdateType {
        const val Added = 2001
        const val Deleted = 2002
    }

    object PublishFlag {
        const val JoinPublish = 0
    }
}
