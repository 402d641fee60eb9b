// Stand-in for XRefreshView (com.andview.refreshview, not served): the header callback that a
// custom header view implements, with the members the stand-in container calls.
package com.andview.refreshview.callback

interface IHeaderCallBack {
    /** Header back at rest (nothing pulled). */
    fun onStateNormal()

    /** Pulled far enough: releasing now refreshes. */
    fun onStateReady()

    fun onStateRefreshing()

    fun onStateFinish(success: Boolean)

    /** Full height of the header's content in px; pulling this far makes the header ready. */
    fun getHeaderHeight(): Int
}
