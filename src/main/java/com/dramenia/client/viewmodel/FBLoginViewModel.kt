/*
 * Runs a login against the repository off the main thread and publishes the outcome through
 * mStudents. A success posts the returned student list. An FBResult.Error, a thrown Exception or a
 * thrown Error each post an empty list instead, so an observer gets a value on every branch shown.
 * Each of these failures also shows a toast from MainScope. Thrown failures are also reported to
 * Bugly.
 */
package com.dramenia.client.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.dramenia.base.threadpool.IOPoolHolder
import com.dramenia.base.ui.BaseViewModel
import com.dramenia.client.bean.Student
import com.dramenia.client.model.http.FBResult
import com.dramenia.client.model.repository.FBLoginRepository
import com.dramenia.client.util.showToast
import com.tencent.bugly.crashreport.CrashReport
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Logs in and publishes the returned students; failures publish an empty list and show a toast.
 */
class FBLoginViewModel(private val fbLoginRespository: FBLoginRepository) : BaseViewModel() {
    val mStudents = MutableLiveData<java.util.ArrayList<Student>>()


    /**
     * The work runs on the shared IO pool, so results go out through postValue rather than being
     * set directly.
     */
    fun login(username: String, pwd: String) = viewModelScope.launch(
        IOPoolHolder.ioPool + SupervisorJob()) {
        try {
            val data = fbLoginRespository.login(username, pwd)
            when (data) {
                is FBResult.Success -> {
                    mStudents.postValue(data.data)
                }

                is FBResult.Error -> {
                    MainScope().launch {
                        // The exception's own message is preferred, and the fixed network-error
                        // text is used only when that message is null.
                        if (data.exception.message != null)
                            showToast("${data.exception.message}")
                        else
                            showToast("网络异常，请稍后重新尝试~")
                    }
                    mStudents.postValue(java.util.ArrayList())
                }
            }
        } catch (e: Exception) {
            mStudents.postValue(java.util.ArrayList())
            CrashReport.postCatchedException(e)
            MainScope().launch {
                showToast("网络异常，请稍后重新尝试~")
            }
        } catch (error: Error) {
            mStudents.postValue(java.util.ArrayList())
            CrashReport.postCatchedException(error)
            MainScope().launch {
                showToast("网络异常，请稍后重新尝试~")
            }
        }
    }
}
