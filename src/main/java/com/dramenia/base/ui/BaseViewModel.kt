package com.dramenia.base.ui

import androidx.lifecycle.ViewModel

/**
 * 所有 ViewModel 的基类
 */
abstract class BaseViewModel : ViewModel()
