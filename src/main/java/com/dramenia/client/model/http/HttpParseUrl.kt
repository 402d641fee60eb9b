package com.dramenia.client.model.http

// Every device keeps the URL's own scheme: https is never turned into plain http.
// The system property "dramenia.server" (e.g. "http://127.0.0.1:18080/"), when set, replaces every base URL.
fun parseUrl(url: String): String{
    System.getProperty("dramenia.server")?.takeIf { it.isNotEmpty() }?.let { return it }
    return url
}
