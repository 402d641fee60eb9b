/*
 * Immutable event carrying a single source string set at creation.
 */
package com.dramenia.client.event

class MainGotDataEvent(val source: String)
