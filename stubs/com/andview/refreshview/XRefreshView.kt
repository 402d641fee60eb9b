// Stand-in for XRefreshView (com.andview.refreshview, not served): a working pull-to-refresh
// container under the names the project calls (obfuscated ones included: a_2 is the simple
// listener, a/b its refresh/load-more callbacks, h() starts and i() stops a refresh, f/g/h(Boolean)
// are the pull-up switches). The first child is the custom header, the other child the content;
// pulling the content down past the header's height and releasing refreshes.
package com.andview.refreshview

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.LinearLayout
import com.andview.refreshview.callback.IHeaderCallBack

class XRefreshView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    /** The listener with empty callbacks: a(pullDown) on refresh, b(silence) on load more. */
    open class a_2 {
        open fun a(pullDown: Boolean) {}

        open fun b(silence: Boolean) {}
    }

    private var listener: a_2? = null
    private var header: View? = null
    private var pinnedTime = 0
    private var refreshing = false
    private var pulling = false
    private var downY = 0f
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop

    private var moveForHorizontal = false
    /**
     * These switches are only stored. This stub has no pull-up loading and never calls b, unlike
     * XRefreshView, which loads more on pull-up when pull loading is enabled.
     */
    private var pullLoadEnable = false
    private var autoLoadMore = true
    private var releaseToLoadMore = true
    private var recyclerViewPullUp = false
    private var pullUpWhenLoadCompleted = false

    private val collapse = Runnable {
        setHeaderHeight(0)
        headerCallBack()?.onStateNormal()
    }

    init {
        orientation = VERTICAL
    }

    fun setPinnedTime(time: Int) {
        pinnedTime = time
    }

    fun setCustomHeaderView(view: View) {
        header?.let { removeView(it) }
        header = view
        view.visibility = View.GONE
        addView(view, 0, LayoutParams(LayoutParams.MATCH_PARENT, 0))
    }

    fun setMoveForHorizontal(enable: Boolean) {
        moveForHorizontal = enable
    }

    fun setPullLoadEnable(enable: Boolean) {
        pullLoadEnable = enable
    }

    fun setAutoLoadMore(enable: Boolean) {
        autoLoadMore = enable
    }

    /** enableReleaseToLoadMore */
    fun f(enable: Boolean) {
        releaseToLoadMore = enable
    }

    /** enablePullUpWhenLoadCompleted */
    fun g(enable: Boolean) {
        pullUpWhenLoadCompleted = enable
    }

    /** enableRecyclerViewPullUp */
    fun h(enable: Boolean) {
        recyclerViewPullUp = enable
    }

    fun setXRefreshViewListener(listener: a_2) {
        this.listener = listener
    }

    /** startRefresh: shows the refreshing header and calls a(false). */
    fun h() {
        if (!refreshing) refresh(false)
    }

    /** stopRefresh: the header shows "finished" for the pinned time, then goes back. */
    fun i() {
        removeCallbacks(collapse)
        if (refreshing) {
            refreshing = false
            headerCallBack()?.onStateFinish(true)
            postDelayed(collapse, pinnedTime.toLong())
        } else if (!pulling) {
            collapse.run()
        }
    }

    private fun refresh(pullDown: Boolean) {
        removeCallbacks(collapse)
        refreshing = true
        setHeaderHeight(headerHeight())
        headerCallBack()?.onStateRefreshing()
        listener?.a(pullDown)
    }

    private fun headerCallBack(): IHeaderCallBack? = header as? IHeaderCallBack

    private fun headerHeight(): Int = headerCallBack()?.getHeaderHeight() ?: 0

    private fun setHeaderHeight(height: Int) {
        val view = header ?: return
        val lp = view.layoutParams
        if (lp.height != height) {
            lp.height = height
            view.layoutParams = lp
        }
        view.visibility = if (height > 0) View.VISIBLE else View.GONE
    }

    private fun content(): View? {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child !== header) return child
        }
        return null
    }

    private fun contentCanScrollUp(): Boolean = content()?.canScrollVertically(-1) ?: false

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downY = ev.y
                pulling = false
            }
            MotionEvent.ACTION_MOVE -> {
                if (!refreshing && header != null && ev.y - downY > touchSlop && !contentCanScrollUp()) {
                    pulling = true
                    removeCallbacks(collapse)
                    return true
                }
            }
        }
        return false
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downY = ev.y
                pulling = false
            }
            MotionEvent.ACTION_MOVE -> {
                if (!pulling && !refreshing && header != null && ev.y - downY > touchSlop && !contentCanScrollUp()) {
                    pulling = true
                }
                if (pulling) {
                    val height = ((ev.y - downY) / 2).toInt().coerceAtLeast(0)
                    setHeaderHeight(height)
                    if (height >= headerHeight()) headerCallBack()?.onStateReady()
                    else headerCallBack()?.onStateNormal()
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (pulling) {
                    pulling = false
                    if (ev.actionMasked == MotionEvent.ACTION_UP && header!!.layoutParams.height >= headerHeight()) {
                        refresh(true)
                    } else {
                        collapse.run()
                    }
                }
            }
        }
        return true
    }
}
