/*
 * Event object holding one string, source, and no other state.
 */
package com.dramenia.client.event

class AgreementEvent(val source: String)
