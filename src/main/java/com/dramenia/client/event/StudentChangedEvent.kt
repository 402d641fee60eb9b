/*
 * Event wrapping a source string; two instances with equal text are still unequal.
 */
package com.dramenia.client.event

class StudentChangedEvent(val source: String)
