/*
 * Event without fields, so only its class carries meaning to receivers.
 */
package com.dramenia.client.event

class UploadEntranceTestEvent
