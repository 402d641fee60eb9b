/*
 * Gathers VIP integer codes and string keys; connection states and video playback states both use
 * 0 to 2, so an Int's meaning depends on which set the caller compares it against.
 */
package com.dramenia.client.config

object VipConstant {
    // 连接状态
    const val CONNECTED: Int = 0
    const val CONNECTING: Int = 1
    const val CONNECTNORMAL: Int = 2
    // 录像播放状态
    const val VIP_VIDEO_START: Int = 0
    const val VIP_VIDEO_PAUSE: Int = 1
    const val VIP_VIDEO_END: Int = 2
    // 消息指令常量
    const val VIP_TAKE_PHOTO: String = "VIP_TAKE_PHOTO"
    const val VIP_NEXT_VIDEO: String = "VIP_NEXT_VIDEO"
    // TEXT
    const val VIP_DOWNLOAD_FAIL: String = "当前网络"
    /**
     * The trailing underscore leaves room for text joined after the prefix.
     */
    const val VIP_URL_TIME_PREFIX: String = "VIP_URL_TIME_PREFIX_"
    const val VIP_MSG_TYPE_IMG: Int = 2
    const val VIP_MSG_TYPE_WORDS: Int = 1
    const val VIP_IMAGE_VIEWER_URL: String = "VIP_IMAGE_VIEWER_URL"
    const val VIP_IMAGE_VIEWER_FILE_PREFIX: String = "VIP_IMAGE_VIEWER_FILE_PREFIX"

    // 权限提示
    const val NO_STORAGE_PM: String = "请允许存储权限"
}
