/*
 * Fragment base whose view comes from getLayoutResId(), inflated unattached, with setup hooks run
 * each time a view is created, after super.onViewCreated. It is also a main-dispatcher coroutine
 * scope from MainScope; onDestroy cancels it, so coroutines launched here end with the fragment,
 * not its view, and later launches are cancelled at once.
 */
package com.dramenia.base.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

/**
 * 带 ViewModel 的 Fragment 基类：加载 getLayoutResId() 后依次调用 initView、initData、startObserve
 */
abstract class BaseVMFragment<VM : BaseViewModel> : Fragment(), CoroutineScope by MainScope() {

    abstract fun getLayoutResId(): Int

    abstract fun initView()

    abstract fun initData()

    abstract fun startObserve()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(getLayoutResId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initData()
        startObserve()
    }

    override fun onDestroy() {
        super.onDestroy()
        cancel()
    }
}
