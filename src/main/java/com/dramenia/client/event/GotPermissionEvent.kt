/*
 * Event whose only content is the read-only source string.
 */
package com.dramenia.client.event

class GotPermissionEvent(val source: String)
