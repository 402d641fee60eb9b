/*
 * Version code and name with an optional download url.
 */
package com.dramenia.client.bean

data class Update(val versionCode: Int, val versionName: String, val downloadUrl: String?)
