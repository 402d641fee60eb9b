/*
 * Event carrying one read-only Boolean, mRefresh, and nothing else.
 */
package com.dramenia.client.event

class RefreshEvent(val mRefresh: Boolean)
