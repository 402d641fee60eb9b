package com.dramenia.client.util

/**
 * 判断是否为视频链接
 * */
fun String.isVideoUrl():Boolean{
    // Matches anywhere in the string, including query parameters.
    return contains(".mp4") || contains(".m3u8")
}

/**
 * 添加http://前缀
 * */
fun String.addHttpPrefix():String{
    return if (!startsWith("http://") && !startsWith("https://")) {
        "http://$this"
    } else {
        this
    }
}
