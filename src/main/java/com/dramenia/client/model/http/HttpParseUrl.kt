package com.dramenia.client.model.http

import android.os.Build

// Devices below API 21 get plain http instead of https.
// The system property "dramenia.server" (e.g. "http://127.0.0.1:18080/"), when set, replaces every base URL.
fun parseUrl(url: String): String{
    System.getProperty("dramenia.server")?.takeIf { it.isNotEmpty() }?.let { return it }
    return if (Build.VERSION.SDK_INT < 21 && url.startsWith("https")){
        url.replace("https", "http")
    }else {
        url
    }
}
