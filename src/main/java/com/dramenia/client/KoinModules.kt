/*
 * Declares Koin dependency definitions. Each view model factory gets its single constructor
 * argument from the singletons that repositoryModule registers.
 */
package com.dramenia.client

import com.dramenia.client.model.http.FBClient
import com.dramenia.client.model.http.FBClientDebug
import com.dramenia.client.model.repository.FBClassRoomRepository
import com.dramenia.client.model.repository.FBLoginRepository
import com.dramenia.client.model.repository.FBMainFragmentRepository
import com.dramenia.client.model.repository.FBMainRepository
import com.dramenia.client.model.repository.FBSplashRepository
import com.dramenia.client.model.repository.FBUpdatePwdRepository
import com.dramenia.client.viewmodel.FBClassRoomViewModel
import com.dramenia.client.viewmodel.FBLoginViewModel
import com.dramenia.client.viewmodel.FBMainFragmentViewModel
import com.dramenia.client.viewmodel.FBMainViewModel
import com.dramenia.client.viewmodel.FBSplashViewModel
import com.dramenia.client.viewmodel.FBUpdatePwdViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/**
 * Each get() resolves by type, so every view model's constructor argument needs a definition
 * registered in repositoryModule.
 */
val viewModelModule = module {
    // viewModel definitions go through Android's ViewModel machinery, so an owner keeps its
    // instance across configuration changes instead of getting a fresh one on each lookup.
    viewModel { FBSplashViewModel(get()) }
    viewModel { FBLoginViewModel(get()) }
    viewModel { FBMainViewModel(get()) }
    viewModel { FBMainFragmentViewModel(get()) }
    viewModel { FBClassRoomViewModel(get()) }
    viewModel { FBUpdatePwdViewModel(get()) }
}

val repositoryModule = module {
    // single evaluates the service property on the first lookup, caches the result, and returns
    // that same object on every later lookup.
    single { FBClient.service }
    single { FBClientDebug.service }
    // Repositories take no constructor arguments. Each is built once, when first requested, and
    // that instance is then shared by every view model that resolves it.
    single { FBSplashRepository() }
    single { FBLoginRepository() }
    single { FBMainRepository() }
    single { FBMainFragmentRepository() }
    single { FBClassRoomRepository() }
    single { FBUpdatePwdRepository() }
}

/**
 * Load both together; viewModelModule cannot resolve without repositoryModule.
 */
val module = listOf(viewModelModule, repositoryModule)
