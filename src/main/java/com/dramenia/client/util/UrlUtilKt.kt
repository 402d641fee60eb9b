package com.dramenia.client.util

/**
 * 判断是否为视频链接
 * */
fun isVideoUrl(url: String):Boolean{
    // Matches anywhere in the string, including query parameters.
    return url.contains(".mp4") || url.contains(".m3u8")
}

/**
 * 添加http://前缀
 * */
fun addHttpPrefix(url: String):String{
    return if (!url.startsWith("http://")) {
        "http://$url"
    } else {
        url
    }
}
