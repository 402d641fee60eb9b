package com.dramenia.client.model.http

import android.os.Build

// Devices below API 21 get plain http instead of https.
fun parseUrl(url: String): String{
    return if (Build.VERSION.SDK_INT < 21 && url.startsWith("https")){
        url.replace("https", "http")
    }else {
        url
    }
}
