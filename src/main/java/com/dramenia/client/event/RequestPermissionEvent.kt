/*
 * Event wrapping one source string, compared by identity because it is not a data class.
 */
package com.dramenia.client.event

class RequestPermissionEvent(val source: String)
