/*
 * Runs a login request through FBSplashRepository on the ioPool context and publishes the returned
 * Student list through mStudents.
 */
package com.dramenia.client.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.dramenia.base.threadpool.IOPoolHolder
import com.dramenia.base.ui.BaseViewModel
import com.dramenia.client.bean.Student
import com.dramenia.client.model.http.FBResult
import com.dramenia.client.model.repository.FBSplashRepository
import com.tencent.bugly.crashreport.CrashReport
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class FBSplashViewModel (private val fbSplashRespository: FBSplashRepository): BaseViewModel(){

    /**
     * An empty list is posted for an Error result and for a thrown exception. An empty value alone
     * therefore does not show whether login succeeded.
     */
    val mStudents = MutableLiveData<ArrayList<Student>>()

    fun login (username :String,pwd: String) : Job{
        return viewModelScope.launch(IOPoolHolder.ioPool + SupervisorJob() ) {
            try {
                //验证登录
                val result = fbSplashRespository.login(username,pwd)

                // If the result is neither Success nor Error, nothing is posted for this call.
                if (result is FBResult.Success){
                    mStudents.postValue(result.data)
                }

                else if (result is FBResult.Error){
                    mStudents.postValue(arrayListOf())
                }

            } catch (t: Throwable) {
                mStudents.postValue(arrayListOf())
                // Only thrown exceptions are reported to Bugly, after the empty list has been
                // posted.
                CrashReport.postCatchedException(t);
            }
        }
    }


}
