/*
 * Sends update and config requests through FBMainRepository on the IOPoolHolder.ioPool context.
 * Update results go to the update LiveData, and config data goes to ParseData.parseGlobalConfig.
 * Each call returns its Job so the caller can join or cancel it.
 */
package com.dramenia.client.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.dramenia.base.threadpool.IOPoolHolder
import com.dramenia.base.ui.BaseViewModel
import com.dramenia.client.bean.Update
import com.dramenia.client.model.http.FBResult
import com.dramenia.client.model.repository.FBMainRepository
import com.dramenia.client.util.ParseData
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class FBMainViewModel (private val fbMainRespository : FBMainRepository): BaseViewModel(){

    /**
     * Every path of update() posts one value here: the repository's data on Success, otherwise an
     * Update built from -1 and empty strings.
     */
    val update = MutableLiveData<Update>()

    fun update() : Job {
        // postValue is used because this block runs on the ioPool context, not the main thread.
        return viewModelScope.launch(IOPoolHolder.ioPool + SupervisorJob() ) {
            try {
                val result = fbMainRespository.update()
                if (result is FBResult.Success)
                    update.postValue(result.data)
                else update.postValue(Update(-1,"",""))
            } catch (t: Throwable) {
                // A thrown error is mapped to the same value as a non-Success result, so observers
                // cannot tell the two apart.
                update.postValue(Update(-1,"",""))
            }
        }
    }

    /**
     * Unlike update(), this publishes nothing, and any failure is dropped silently.
     */
    fun requestConfig() : Job {
        return viewModelScope.launch(IOPoolHolder.ioPool + SupervisorJob() ) {
            try {
                val result = fbMainRespository.requestConfig()
                if (result is FBResult.Success){
                    ParseData.parseGlobalConfig(result.data)
                }
            } catch (t: Throwable) {
                // failures while loading the config are ignored
            }
        }
    }


}
