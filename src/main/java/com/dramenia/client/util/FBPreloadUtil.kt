/*
 * Keeps a queue of ahead-of-time inflated views per layout so a screen can take a ready view
 * instead of inflating XML when shown. doPreLoadIfNeed schedules one async inflation on the UI
 * pool only when that layout's queue is absent or empty, and getViewFromPool takes the oldest
 * queued job's result. A failed inflation yields null, and errors on the take side are logged and
 * returned as null.
 */
package com.dramenia.client.util

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.dramenia.base.threadpool.UiPoolHolder
import java.util.Deque
import java.util.LinkedList
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

/**
 * 用于复杂布局加载优化，在进入页面前，预加载缓存好。
 * 可以减少在实际使用时，xml填充时长
 * */
object FBPreloadUtil {

    /**
     * Keyed by layout resource id; each deque holds pending or finished inflation jobs in
     * first-in, first-out order.
     */
    private val viewCache:ConcurrentHashMap<Int, Deque<Deferred<View?>>> = ConcurrentHashMap()

    internal fun getViewFromPool(layoutId: Int):View?{
        try {
            if (viewCache[layoutId]==null){
                return null
            }
            if (viewCache[layoutId]?.size!! > 0){
                // getCompleted throws while the job is still running; the catch then returns null,
                // and the job has already been taken off the queue.
                return viewCache[layoutId]?.removeFirst()?.getCompleted()
            }else{
                return null
            }
        }catch (e:Exception){
            errorLog(e.localizedMessage)
        }
        return null
    }

    fun doPreLoadIfNeed(layoutId: Int,inflaterContext: Context){
        errorLog("doPreLoadIfNeed")
        if (viewCache[layoutId]==null || viewCache[layoutId]?.size==0){
            doPreLoadLayoutView(layoutId,inflaterContext)
        }
    }

    /**
     * Shared parent so inflated layout params resolve; attachToRoot is false, so views never get
     * added to it.
     */
    private var mPreloadRoot:FrameLayout? = null
    private fun doPreLoadLayoutView(layoutId: Int,context: Context){
        errorLog("doPreLoadLayoutView")
        viewCache.getOrPut(layoutId) { LinkedList() }.addLast(
            GlobalScope.async(UiPoolHolder.getUiPool()) {
                try {
                    errorLog("doPreLoadLayoutView start")
                    val inflate = LayoutInflater.from(context)
                    val l=System.currentTimeMillis()
                    if (mPreloadRoot==null){
                        mPreloadRoot = FrameLayout(inflate.context)
                    }
                    val result = inflate.inflate(layoutId,mPreloadRoot,false)
                    errorLog("doPreLoadLayoutView: ${System.currentTimeMillis() - l}")
                    result
                }catch (e:Exception){
                    errorLog(e.localizedMessage)
                    null
                }
            }
        )
    }
}
