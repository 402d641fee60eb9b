/*
 * Event object with one read-only string, source, as its only content.
 */
package com.dramenia.client.event

class CourseDialogEvent(val source: String)
