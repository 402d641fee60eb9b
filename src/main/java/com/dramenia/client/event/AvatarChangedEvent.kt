/*
 * Event holding two integers, tab and index, set once at construction.
 */
package com.dramenia.client.event

class AvatarChangedEvent(val tab: Int, val index: Int)
