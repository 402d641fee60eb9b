/*
 * Posted on EXITCLASSROOM by the classroom exit dialog: true to exit, false to cancel.
 */
package com.dramenia.client.event

class ExitClassEvent(val isExit: Boolean)
