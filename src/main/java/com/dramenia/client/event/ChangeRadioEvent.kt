/*
 * Event carrying a single integer, mRadio, fixed when the event is built.
 */
package com.dramenia.client.event

class ChangeRadioEvent(val mRadio: Int)
