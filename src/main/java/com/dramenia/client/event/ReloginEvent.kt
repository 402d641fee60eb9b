/*
 * Event with one read-only source string and no behavior.
 */
package com.dramenia.client.event

class ReloginEvent(val source: String)
