/*
 * Immutable pair of a room id and a video url.
 */
package com.dramenia.client.bean

data class VideoInfo(val room_id: String, val video_url: String)
