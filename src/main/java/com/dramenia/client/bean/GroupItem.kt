/*
 * Immutable triple of an id, a name and a group name.
 */
package com.dramenia.client.bean

data class GroupItem(val id: String, val name: String, val groupName: String)
