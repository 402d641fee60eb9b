package com.dramenia.base.ui

import android.app.Dialog
import android.content.Context

/**
 * 对话框基类，使用给定主题
 */
open class BaseDialog(context: Context, themeResId: Int) : Dialog(context, themeResId)
