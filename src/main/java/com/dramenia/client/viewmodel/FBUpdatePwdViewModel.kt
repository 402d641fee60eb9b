/*
 * Sends a password change through FBUpdatePwdRepository on the ioPool context and posts the
 * outcome as a ChangePwd value on result.
 */
package com.dramenia.client.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.dramenia.base.threadpool.IOPoolHolder
import com.dramenia.base.ui.BaseViewModel
import com.dramenia.client.bean.ChangePwd
import com.dramenia.client.model.http.FBResult
import com.dramenia.client.model.repository.FBUpdatePwdRepository
import com.tencent.bugly.crashreport.CrashReport
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class FBUpdatePwdViewModel (private val fbUpdatePwdRespository: FBUpdatePwdRepository): BaseViewModel(){

    /**
     * Success posts code 0 with an empty message. An Error result or a thrown exception posts -1
     * with a message.
     */
    val result = MutableLiveData<ChangePwd>()

    fun changePwd (username :String,oldPwd: String,newPwd: String) : Job
    {
        return viewModelScope.launch(IOPoolHolder.ioPool + SupervisorJob() ) {
            try {
                //修改密码
                val response = fbUpdatePwdRespository.changePwd(username,oldPwd,newPwd)
                if (response is FBResult.Success)
                    result.postValue(ChangePwd(0,""))
                else if (response is FBResult.Error) {
                    // A null or empty exception message falls back to the fixed text below, so
                    // this branch never posts an empty message.
                    var errorMsg = response.exception.message.orEmpty()
                    if (errorMsg.isEmpty())
                        errorMsg = "修改密码失败"
                    result.postValue(ChangePwd(-1,errorMsg))
                }
            } catch (t: Throwable) {
                // A thrown exception gets its own fixed message, different from the Error-branch
                // default, and is also reported to Bugly.
                result.postValue(ChangePwd(-1,"网络异常~"))
                CrashReport.postCatchedException(t);
            }
        }
    }


}
