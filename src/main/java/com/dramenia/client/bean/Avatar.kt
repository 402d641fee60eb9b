/*
 * Immutable avatar entry: id, avatar value and whether selected.
 */
package com.dramenia.client.bean

data class Avatar(val id: Int, val avatar: Int, val selected: Boolean)
