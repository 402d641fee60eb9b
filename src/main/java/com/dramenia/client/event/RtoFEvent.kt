/*
 * Event with no fields, so its type alone is the message.
 */
package com.dramenia.client.event

class RtoFEvent
