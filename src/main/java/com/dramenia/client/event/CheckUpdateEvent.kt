/*
 * Event carrying one flag, show, fixed when the event is built.
 */
package com.dramenia.client.event

class CheckUpdateEvent(val show: Boolean)
