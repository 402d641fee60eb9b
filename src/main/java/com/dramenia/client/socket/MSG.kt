package com.dramenia.client.socket

/**
 * Message-type numbers of the classroom socket protocol, shared by the app and the stand-in server.
 *
 * Body layout: int32 room id, byte type, byte app id, byte sub-type, payload. The client's
 * dispatcher tests the type (offset 4) and the sub-type (offset 6) of every message separately, so
 * the three ranges below never overlap: types 1-9, app ids 20-23, sub-types 30-61. A message of the
 * type chain carries BasicMessage.NONE_TYPE (or its own type) as sub-type, one of the sub-type
 * chain carries SEND as type; 0 is no sub-type, as short frames read missing bytes as 0.
 */
object MSG {
    // types (offset 4)
    const val STU_LOGIN: Byte = 1
    const val KEEP_LIVE: Byte = 2
    const val SERVER_TICK: Byte = 3
    const val SEND: Byte = 4
    const val CHATMESSAGE: Byte = 5
    const val REQCHATMESSAGE: Byte = 6
    const val VIP_REQUEST_CHAT_OTHER: Byte = 7
    const val VIP_REQUEST_CHAT_OTHER_BACK: Byte = 8
    const val VIP_REQUEST_CHAT_OTHER_END: Byte = 9

    // app ids (offset 5)
    const val PUBLICAPPID: Byte = 20
    const val HOMDWORKAPPID: Byte = 21
    const val ENTRANCETESTAPPID: Byte = 22
    const val NEWSENDAPPID: Byte = 23

    // sub-types sent by the client (offset 6)
    const val SEND_RACE_FIRST: Byte = 30
    const val SEND_HANDS_UP: Byte = 31
    const val HOMEWORK: Byte = 32
    const val VIPHOMEWORK: Byte = 33
    const val ENTRANCETEST: Byte = 34
    // also the "type" of the JSON payload, so Int
    const val VIP_SEND_VIDEO_THUMNAIL = 35
    const val VIP_SEND_VIDEO_STATE = 36
    const val VIP_SEND_VIDEO_PROGRESS = 37
    const val VIP_SEND_REQUEST_CHAT = 38

    // sub-types sent by the server (offset 6)
    const val SEND_GROUP_INFO: Byte = 50
    const val RACE_FIRST_START: Byte = 51
    const val RACE_FIRST_END: Byte = 52
    const val ROUTER_ALL_MIC: Byte = 53
    const val ROUTER_CHAT_ONLINE: Byte = 54
    const val ROUTER_ENTRANCE_TEST: Byte = 55
    const val ROUTER_START_TAKEPHOTO: Byte = 56
    const val VIP_ROUTER_SERVER_VIDEO_STATE: Byte = 57
    const val VIP_ROUTER_VIDEO_PROGRESS: Byte = 58
    const val VIP_ROUTER_VIDEO_REFRESH: Byte = 59
    const val VIP_ANSWER_BOARD_URL: Byte = 60
    const val VIP_ANSWER_BOARD_END: Byte = 61
}
